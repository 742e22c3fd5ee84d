/*
 * Shows a paged list of image shares, opens one on tap, and lets the user reply to or like a share
 * in place. Pages come from MainService with type "img", and setData either replaces or extends
 * the adapter's mData. The adapter reports the tapped row and reply target through mHandlerBack
 * and mHandlerShowBackView. The activity copies mPos and mBackToUserid from the adapter and posts
 * through doBack. mHandlerBackOver then updates that row's reply list and counter locally, without
 * reloading the page.
 */
package com.dalrirex.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.androidquery.AQuery;
import com.dalrirex.BaseActivity;
import com.dalrirex.R;
import com.dalrirex.ada.AdapterSharePhoto;
import com.dalrirex.code.CodeUrl;
import com.dalrirex.service.MainService;
import com.dalrirex.tools.Msg;
import com.dalrirex.tools.Utils;
import com.dalrirex.view.MyMessageEditor;
import com.dalrirex.view.MyRelativeLayout;
import com.dalrirex.view.xlistview.XListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class AShare extends BaseActivity implements View.OnClickListener {

	@Override
	protected void setLayout() {
		mLayoutid = R.layout.a_share;
		mPageTitle = "大家的动态";
	}

	@Override
	protected void initView() {
		// Views must be found before listeners are attached, and both must exist before the
		// adapter is set and the header refresh starts.
		_1_initView();
		_2_initListen();
		_3_initData();
	}

	private MyMessageEditor mMyMessageEditor;
	private XListView listview;
	/**
	 * Holds the last page requested; getData increments it before each request, so it counts from
	 * the value set before the first fetch.
	 */
	private int mPage = 1;
	public AdapterSharePhoto mAda;
	private MyRelativeLayout mRoot;
	private ImageButton mBtnHeaderCamera;

	void _1_initView() {
		mMyMessageEditor = new MyMessageEditor(act).init(findViewById(R.id.view_back));
		mMyMessageEditor.hideEditor();
		listview = (XListView) findViewById(R.id.listview_x);
		mRoot = (MyRelativeLayout) findViewById(R.id.view_myroot);
		mBtnHeaderCamera = (ImageButton) findViewById(R.id.btn_page_camera);
	}

	void _2_initListen() {
		mMyMessageEditor.setCanPlus(false);
		mMyMessageEditor.setCanVoice(false);
		mMyMessageEditor.setOnBtnSendClick(onBtnSendClick);
		listview.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Set to 0 so getData increments it to 1, and the response then replaces the list
				// instead of appending.
				mPage = 0;
				getData();
			}

			@Override
			@SuppressLint("NewApi")
			public void onLoadMore() {
				// Keeps the current mPage, so getData asks for the next page, e.g. from 2 to 3.
				getData();
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// Position 0 is not a data row here, so the others are shifted down by one: list
				// position 1 maps to mData index 0.
				if (pos != 0) {
					pos -= 1;
					@SuppressWarnings("unchecked")
					HashMap<String, Object> nv = (HashMap<String, Object>) mAda.mData.get(pos);
					int shareid = Integer.valueOf(nv.get("id").toString());
					Intent intent = new Intent(act, ADisplayShare.class);
					intent.putExtra("shareid", shareid);
					startActivity(intent);
					Utils.setOverridePendingTransition(act);
				}
			}
		});
		mRoot.setOnKeyboardStateChangedListener(onKeyboardStateChangedListener);
		mBtnHeaderCamera.setOnClickListener(this);
	}

	void _3_initData() {
		mPage = 1;
		// The adapter receives both handlers so a like or reply tap on a row reaches this activity
		// with the adapter's mPos and mBackToUserid already set.
		mAda = new AdapterSharePhoto(new AQuery(act), mHandlerBack, mHandlerShowBackView, false);
		listview.setAdapter(mAda);
		listview.refreshHeader();
	}

	void getData() {
		mPage += 1;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "img");
		params.put("p", String.valueOf(mPage));
		MainService.getInstance().newTask(CodeUrl.LIST_SHARE, params, new Handler() {

			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				// mPage is read when the response arrives, so only a page-1 response clears the
				// list and every other page is appended.
				setData((List<Map<String, Object>>) msg.obj, mPage == 1);
				super.handleMessage(msg);
			}
		});
	}

	/**
	 * With isClear the list object from the response becomes the adapter's data, and later pages
	 * are added to that same list.
	 */
	void setData(List<Map<String, Object>> al, boolean isClear) {
		if (isClear) {
			mAda.mData = al;
		} else {
			for (int i = 0; i < al.size(); i++) {
				mAda.mData.add(al.get(i));
			}
		}
		mAda.notifyDataSetChanged();
		// The footer is shown again on every response, then hidden when the returned page is
		// empty, so an empty page ends load-more.
		listview.showFooter();
		listview.refreshBothStop();
		if (al.size() == 0) {
			listview.hideFooter();
		}
	}

	/**
	 * 重新刷新当前页面
	 */
	public void reshow() {
		// Goes through mHandlerReShow so the adapter refresh runs on the thread that created that
		// handler.
		mHandlerReShow.sendEmptyMessage(0);
	}

	Handler mHandlerReShow = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mAda.notifyDataSetChanged();
		}
	};

	Handler mHandlerBack = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The adapter sends a Boolean telling a like (true) from a reply (false), which
			// becomes the isgood flag sent by doBack.
			boolean isgood = (Boolean) msg.obj;
			mBackToUserid = mAda.mBackToUserid;
			mPos = mAda.mPos;
			doBack(isgood);
		}
	};
	Handler mHandlerShowBackView = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String hit = msg.obj.toString();
			mBackToUserid = mAda.mBackToUserid;
			mPos = mAda.mPos;
			showBackView(hit);
		}
	};
	/**
	 * Default row index and reply target; both are overwritten from the adapter before doBack or
	 * the editor uses them.
	 */
	private int mPos = -1;
	private String mBackToUserid = "0";

	Handler onBtnSendClick = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// An empty reply is rejected before the send button is disabled, so the button stays
			// usable.
			if (mMyMessageEditor.mEetTextDitorEditer.getText().toString().equals("")) {
				Msg.show("请输入回复的内容！");
			} else {
				mMyMessageEditor.mBtnTextDitorSend.setText("发送中..");
				mMyMessageEditor.mBtnTextDitorSend.setEnabled(false);
				// A send from the editor is always a text reply, so isgood is false and "backs" is
				// incremented afterwards.
				doBack(false);
			}
		}
	};

	private boolean mIsGood = false;

	void doBack(boolean isgood) {
		mIsGood = isgood;
		HashMap<String, Object> params = new HashMap<String, Object>();
		// mPos must already index a row of mAda.mData, as copied from the adapter by one of the
		// handlers above.
		params.put("shareid", mAda.mData.get(mPos).get("id").toString());
		params.put("content", mMyMessageEditor.mEetTextDitorEditer.getText().toString());
		// "0" is the default target and is sent when the reply is not aimed at a particular user.
		params.put("backtouserid", String.valueOf(mBackToUserid));
		params.put("isgood", isgood ? "1" : "0");
		MainService.getInstance().newTask(CodeUrl.ADD_SHARE_BACK, params, mHandlerBackOver);
	}

	Handler mHandlerBackOver = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			mMyMessageEditor.mBtnTextDitorSend.setEnabled(true);
			mMyMessageEditor.mBtnTextDitorSend.setText("发送");
			mMyMessageEditor.mEetTextDitorEditer.setText("");
			Msg.show("回复成功！");
			// The adapter's reply target is reset, but this activity's mPos is kept and used below
			// to find the updated row.
			mAda.mPos = 0;
			mAda.mBackPos = 0;
			mAda.mBackToUserid = "0";
			// The returned reply map goes to the head of the row's "back" list, so it is listed
			// first.
			List<Map<String, Object>> backlist = (List<Map<String, Object>>) mAda.mData.get(mPos).get("back");
			backlist.add(0, (Map<String, Object>) msg.obj);
			String key = "backs";
			if (mIsGood) {
				key = "goods";
			}
			// The counter arrives as any value whose text is a number; e.g. "3" becomes 4 and is
			// stored back as an Integer.
			int n = Integer.valueOf(mAda.mData.get(mPos).get(key).toString()) + 1;
			mAda.mData.get(mPos).put(key, n);
			mAda.notifyDataSetChanged();
			mMyMessageEditor.setKeyBoardHide();
		}
	};

	void showBackView(String hit) {
		mMyMessageEditor.showEditor();
		mMyMessageEditor.mEetTextDitorEditer.setFocusable(true);
		mMyMessageEditor.mEetTextDitorEditer.setFocusableInTouchMode(true);
		mMyMessageEditor.mEetTextDitorEditer.requestFocus();
		mMyMessageEditor.mEetTextDitorEditer.setHint(hit);
		mMyMessageEditor.setKeyBoardShow();
	}

	MyRelativeLayout.IOnKeyboardStateChangedListener onKeyboardStateChangedListener = new MyRelativeLayout.IOnKeyboardStateChangedListener() {

		@Override
		public void onKeyboardStateChanged(int state) {
			switch (state) {

			// keyboard hidden
			case MyRelativeLayout.KEYBOARD_STATE_HIDE:
				mMyMessageEditor.hideEditor();
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {

		case R.id.btn_page_camera:
			intent = new Intent(act, AAddShare.class);
			break;
		default:
			break;
		}
		if (intent != null) {
			act.startActivity(intent);
			Utils.setOverridePendingTransition(this);
		}
	}

	@Override
	public void onBackPressed() {
		// Finishes only when the editor's onBackPressed returns false, so a back press the editor
		// handles does not close the page.
		if (!mMyMessageEditor.onBackPressed()) {
			finish();
		}
	}
}
