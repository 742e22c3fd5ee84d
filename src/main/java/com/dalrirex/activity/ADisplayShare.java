/*
 * Shows one shared post with its photos and replies, loaded page by page from LIST_SHARE into an
 * AdapterSharePhoto, and lets the user reply, like or delete it. The adapter reports the tapped
 * item through two handlers, which copy its selection fields into this activity before opening the
 * editor or sending. doBack posts ADD_SHARE_BACK and, on reply, inserts the result into the
 * selected item's "back" list and bumps its counter. The delete button appears only when the first
 * loaded item's userid equals BaseConf.userid, and after confirmation calls DEL_SHARE and closes
 * on "ok".
 */
package com.dalrirex.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.androidquery.AQuery;
import com.dalrirex.BaseActivity;
import com.dalrirex.BaseConf;
import com.dalrirex.R;
import com.dalrirex.ada.AdapterSharePhoto;
import com.dalrirex.code.CodeUrl;
import com.dalrirex.dialog.MyAlertDialog;
import com.dalrirex.service.MainService;
import com.dalrirex.tools.Msg;
import com.dalrirex.tools.Utils;
import com.dalrirex.view.MyMessageEditor;
import com.dalrirex.view.xlistview.XListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: 详情页
 * @ClassName ADisplayShare
 */
@SuppressLint("HandlerLeak")
public class ADisplayShare extends BaseActivity implements View.OnClickListener {
	private XListView listview;
	public AdapterSharePhoto mAda;
	/**
	 * Last page requested; getData increments it before each request, so onRefresh resets it to 0
	 * to fetch page 1, which handler treats as a full replacement.
	 */
	private int mPage = 1;
	// xml
	private View mViewBack;
	private MyMessageEditor mMyMessageEditor;
	// back
	private int mBackPos = 0;
	/**
	 * Index of the adapter item that replies attach to, copied from the adapter when a reply
	 * action is chosen and also used by setData when appending later pages.
	 */
	private int mPos = 0;
	/**
	 * Sent as backtouserid; starts as "0", the same value the adapter is reset to after a
	 * successful reply.
	 */
	private String mBackToUserid = "0";
	private int mShareid = 0;

	/**
	 * Kept in a field because the ADD_SHARE_BACK callback runs later and must know whether to bump
	 * "goods" or "backs".
	 */
	private boolean mIsGood = false;

	private Button mBtnDel;

	@Override
	protected void setLayout() {
		mLayoutid = R.layout.a_display_share;
		mPageTitle = "详情";
	}

	@Override
	protected void initView() {
		_1_initView();
		_2_initListen();
		_3_initData();
	}

	// ===========================================================
	// 初始化_initxxx
	// ===========================================================
	void _1_initView() {
		listview = (XListView) findViewById(R.id.listview_x);

		mViewBack = findViewById(R.id.view_back);
		mBtnDel = (Button) findViewById(R.id.btn_page_txtbtn);
		mBtnDel.setText("删除");

		mMyMessageEditor = new MyMessageEditor(act).init(mViewBack);

		// Hides the list inside the reply view, not the main list, then the reply view itself;
		// setData shows the reply view again once data arrives.
		findViewById(R.id.view_back).findViewById(R.id.listview_x)
				.setVisibility(View.GONE);
		mViewBack.setVisibility(View.GONE);
	}

	void _2_initListen() {
		mMyMessageEditor.setCanPlus(false);
		mMyMessageEditor.setCanVoice(false);
		mMyMessageEditor.setOnBtnSendClick(onBtnClick);
		mBtnDel.setOnClickListener(this);
	}

	void _3_initData() {
		// Without a shareid extra, every request goes out with shareid 0.
		mShareid = getIntent().getIntExtra("shareid", 0);
		mAda = new AdapterSharePhoto(new AQuery(act), mHandlerBack,
				mHandlerShowBackView, true);
		listview.setAdapter(mAda);
		listview.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				mPage = 0;
				getData();
			}

			@Override
			public void onLoadMore() {
				getData();
			}
		});
		listview.refreshHeader();
	}

	void getData() {
		mPage++;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "img");
		params.put("shareid", String.valueOf(mShareid));
		params.put("p", String.valueOf(mPage));
		MainService.getInstance().newTask(CodeUrl.LIST_SHARE, params, handler);
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			setData((List<Map<String, Object>>) msg.obj, mPage == 1);
			super.handleMessage(msg);
		};
	};

	void setData(List<Map<String, Object>> list, boolean isClear) {
		// Only for page 1: the first item's userid decides whether the delete button becomes
		// visible.
		if (mPage == 1 && list.size() > 0) {
			if (list.get(0).get("userid").toString()
					.equals(String.valueOf(BaseConf.userid))) {
				mBtnDel.setVisibility(View.VISIBLE);
			}
		}
		if (isClear) {
			mAda.mData = list;
		} else {
			// Later pages are appended in place to the "back" list of item mPos inside the
			// adapter's data.
			List<Map<String, Object>> backlist = (List<Map<String, Object>>) mAda.mData
					.get(mPos).get("back");
			for (int i = 0; i < list.size(); i++) {
				backlist.add(list.get(i));
			}
		}
		mAda.notifyDataSetChanged();
		listview.showFooter();
		listview.refreshBothStop();
		mViewBack.setVisibility(View.VISIBLE);
		// An empty page hides the footer that showFooter just displayed.
		if (list.size() == 0) {
			listview.hideFooter();
		}
	}

	/** 发送回复请求 */
	void doBack(boolean isgood) {
		mIsGood = isgood;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("shareid", mShareid);
		params.put("content",
				mMyMessageEditor.mEetTextDitorEditer.getText().toString());
		params.put("backtouserid", String.valueOf(mBackToUserid));
		params.put("isgood", isgood ? "1" : "0");
		MainService.getInstance().newTask(CodeUrl.ADD_SHARE_BACK, params,
				new Handler() {
					public void handleMessage(android.os.Message msg) {
						Utils.log(getClass(), "回复动态mBackPos:" + mBackPos);
						List<Map<String, Object>> backlist = (List<Map<String, Object>>) mAda.mData
								.get(mPos).get("back");
						// The server's new reply goes first in the selected item's list.
						backlist.add(0, (Map<String, Object>) msg.obj);
						String key = "backs";
						if (mIsGood)
							key = "goods";
						// Parsed from its string form, so it works whether the map holds text or
						// the Integer written back here; for example backs "3" becomes 4.
						int n = Integer.valueOf(mAda.mData.get(mPos).get(key).toString()) + 1;
						mAda.mData.get(mPos).put(key, n);
						mAda.notifyDataSetChanged();
						mMyMessageEditor.setKeyBoardHide();
						mMyMessageEditor.mEetTextDitorEditer.setText("");
						mMyMessageEditor.mBtnTextDitorSend.setText("发送");
						mMyMessageEditor.mBtnTextDitorSend.setEnabled(true);
						mMyMessageEditor.setBacktoHide();
						// Resets the adapter's selection so the next send targets item 0 with no
						// reply-to user.
						mAda.mBackPos = 0;
						mAda.mPos = 0;
						mAda.mBackToUserid = "0";
						Msg.show("回复成功！");
						super.handleMessage(msg);
					};
				});
	}

	void showBackView(String hit) {
		mViewBack.setVisibility(View.VISIBLE);
		mMyMessageEditor.mEetTextDitorEditer.setFocusable(true);
		mMyMessageEditor.mEetTextDitorEditer.setFocusableInTouchMode(true);
		mMyMessageEditor.mEetTextDitorEditer.requestFocus();
		// The hint "评论" means a plain comment with no reply-to label; any other hint is shown as
		// the label.
		if (hit.equals("评论"))
			mMyMessageEditor.setBacktoHide();
		else
			mMyMessageEditor.setBacktoShow(hit);
		mMyMessageEditor.setKeyBoardShow();
	}

	/** 话框回复按钮 */
	Handler onBtnClick = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Empty input only shows a prompt; otherwise the send button stays disabled until the
			// ADD_SHARE_BACK callback re-enables it, blocking repeated taps while pending.
			if (mMyMessageEditor.mEetTextDitorEditer.getText().toString()
					.equals("")) {
				Msg.show("请输入回复的内容！");
			} else {
				mMyMessageEditor.mBtnTextDitorSend.setText("发送中..");
				mMyMessageEditor.mBtnTextDitorSend.setEnabled(false);
				// Sent from the editor this is always a reply, never a like.
				doBack(false);
			}
		};
	};

	Handler mHandlerBack = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// The message object tells whether this is a like; the selection is copied first
			// because doBack and its callback read mPos and mBackToUserid.
			boolean isgood = (Boolean)msg.obj;
			mBackPos = mAda.mBackPos;
			mPos = mAda.mPos;
			mBackToUserid = mAda.mBackToUserid;
			doBack(isgood);
		};
	};

	Handler mHandlerShowBackView = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String hit = msg.obj.toString();
			mBackPos = mAda.mBackPos;
			mPos = mAda.mPos;
			mBackToUserid = mAda.mBackToUserid;
			showBackView(hit);
		};
	};

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.btn_page_camera:
			intent = new Intent(act, AAddShare.class);
			break;
		case R.id.btn_page_txtbtn:
			// Deletion runs only from the dialog's confirm callback.
			new MyAlertDialog(act).showComfirm("删除确认", "您确定要删除该动态吗？不可恢复喔！",
					new Handler() {
						public void handleMessage(android.os.Message msg) {
							del();
							super.handleMessage(msg);
						}
					});
			break;
		}
		if (intent != null) {
			startActivity(intent);
			Utils.setOverridePendingTransition(this);
		}
	}

	private void del() {
		Msg.loading("正在提交请求，请稍等..");
		HashMap<String, Object> hm = new HashMap<String, Object>();
		// The post id comes from the first loaded item, so this needs page 1 to have arrived.
		hm.put("id", mAda.mData.get(0).get("id"));
		MainService.getInstance().newTask(CodeUrl.DEL_SHARE, hm, new Handler(){
			public void handleMessage(android.os.Message msg) {
				// The loading indicator is dismissed on any response, but the screen closes only
				// when the server answers "ok".
				Msg.dismissLoading();
				if (msg.obj.toString().equals("ok")){
					finish();
				}
				super.handleMessage(msg);
			}
		});
	}
}
