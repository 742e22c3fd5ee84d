/*
 * Lets the user pick users from a fetched list and returns their ids to the caller as a
 * comma-joined "ids" extra with result code 111. initView reads the "max" extra, binds views,
 * attaches listeners, then asks MainService for the list; mHandlerGetDataOver stores the reply and
 * builds ListAdapter, whose constructor fills mAlphaIndexer and mSections for the letter bar. Row
 * taps toggle list positions in mSelected, which ok() maps back through mData, so the list must
 * stay unchanged between selecting and finishing. A letter overlay is added to the WindowManager
 * in initOverlay and removed in onDestroy.
 */
package com.dalrirex.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrirex.BaseActivity;
import com.dalrirex.BaseConf;
import com.dalrirex.R;
import com.dalrirex.code.CodeUrl;
import com.dalrirex.service.MainService;
import com.dalrirex.tools.Msg;
import com.dalrirex.tools.Utils;
import com.dalrirex.view.MyLetterListView;
import com.dalrirex.vo.VoUser;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("HandlerLeak")
public class ASelectUser extends BaseActivity {

	private Button mBtnOk;
	private ListView mListview;
	private ListAdapter mAda;
	/**
	 * Holds positions in mData, not user ids, in tap order; that order becomes the order of the
	 * returned ids.
	 */
	private ArrayList<Integer> mSelected = new ArrayList<Integer>();
	private ArrayList<VoUser> mData = new ArrayList<VoUser>();
	/**
	 * Upper bound on selections; with the default of 1 a single tap finishes the screen.
	 */
	private int max = 1;// 最大选择人数

	/******************* 拼音控件 **********************************/
	private HashMap<String, Integer> mAlphaIndexer = new HashMap<String, Integer>();// 存放存在的汉语拼音首字母和与之对应的列表位置
	/**
	 * Indexed by list position: only the first row of each run of equal py values gets an entry,
	 * the others stay null.
	 */
	private String[] mSections;// 存放存在的汉语拼音首字母
	private MyLetterListView mListviewWord;
	private Handler mHandlerWord = new Handler();
	private OverlayThread mOverlayThreadWord = new OverlayThread();// 显示首字母对话框
	private TextView mOverlay;// 首字母对话框

	protected void setLayout() {
		mLayoutid = R.layout.a_select_user;
		mPageTitle = "选择虾友";
	}

	@Override
	protected void initView() {
		max = this.getIntent().getIntExtra("max", 1);
		_1_view();
		_2_listen();
		_3_data();
	}

	void _1_view() {
		max = this.getIntent().getIntExtra("max", 1);
		mBtnOk = (Button) findViewById(R.id.btn_page_txtbtn);
		mListview = (ListView) findViewById(R.id.listview_select_user);
		mListviewWord = (MyLetterListView) findViewById(R.id.listview_select_user_word);
		initOverlay();
	}

	void _2_listen() {
		mListviewWord.setOnTouchingLetterChangedListener(new LetterListViewListener());
		mListview.setOnItemClickListener(new CityListOnItemClick());

		mBtnOk.setOnClickListener(click);

	}

	void _3_data() {
		// Asks for the "favusers" list of the current BaseConf.userid and passes
		// mHandlerGetDataOver to receive the result.
		MainService.getInstance().newTask(CodeUrl.LIST_USERFAV, "list", VoUser.class,
				Utils.getHashMap("type,viewuserid", "favusers", BaseConf.userid),
				mHandlerGetDataOver);
	}

	private void initOverlay() {
		mOverlay = (TextView) Utils.incView(act, R.layout.inc_word_overlay);
		mOverlay.setVisibility(View.INVISIBLE);
		// The flags make the overlay non-focusable and non-touchable, so touches still reach the
		// list and letter bar underneath it.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) act.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(mOverlay, lp);
	}

	private void setAdapter() {
		if (mData != null) {
			mAda = new ListAdapter(aq.getContext());
			mListview.setAdapter(mAda);
		}
		setBtnTxt();
	}

	private void setBtnTxt() {
		mBtnOk.setText("完成(" + String.valueOf(mSelected.size()) + ")");
	}

	private void ok() {
		ArrayList<VoUser> alVo = new ArrayList<VoUser>();
		// Example: mSelected [3, 0], where mData[3].id is 7 and mData[0].id is 12, gives "7,12";
		// an empty selection gives "".
		String ids = "";
		for (int i = 0; i < mSelected.size(); i++) {
			alVo.add(mData.get(mSelected.get(i)));
			ids += (i == 0 ? "" : ",") + alVo.get(i).id;
		}
		setResult(111, new Intent().putExtra("ids", ids));
		finish();
	}

	// -- 内部
	// ===============================================================================

	/** 拼音监听 */
	private class LetterListViewListener implements
			MyLetterListView.OnTouchingLetterChangedListener {
		@Override
		public void onTouchingLetterChanged(final String s) {
			if (mAlphaIndexer.get(s) != null) {
				int position = mAlphaIndexer.get(s);
				mListview.setSelection(position);
				// position is where a section starts, so mSections[position] holds the letter
				// rather than null.
				mOverlay.setText(mSections[position]);
				mOverlay.setVisibility(View.VISIBLE);
				mHandlerWord.removeCallbacks(mOverlayThreadWord);
				// Cancelling the pending hide first restarts the 1.5 second timer on every new
				// letter.
				mHandlerWord.postDelayed(mOverlayThreadWord, 1500);
			}
		}
	}

	/** ListView */
	private class ListAdapter extends BaseAdapter {

		public ListAdapter(Context context) {
			// Rebuilt whenever a new adapter is made, which happens on each data load.
			mAlphaIndexer = new HashMap<String, Integer>();
			mSections = new String[mData.size()];
			for (int i = 0; i < mData.size(); i++) {
				// 当前汉语拼音首字母
				String currentStr = mData.get(i).py;

				// Row 0 is compared with " ", so it opens a section unless its py is a single
				// space. Example: py values A, A, B give {A:0, B:2} and sections [A, null, B].
				String previewStr = (i - 1) >= 0 ? mData.get(i - 1).py : " ";
				if (!previewStr.equals(currentStr)) {
					String name = mData.get(i).py;
					// A py value that recurs after a different one is put again, so the later
					// position replaces the earlier one.
					mAlphaIndexer.put(name, i);
					mSections[i] = name;
				}
			}
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = Utils.incView(act, R.layout.listview_select_user);
				holder = new ViewHolder();
				holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
				holder.nickname = (TextView) convertView.findViewById(R.id.name);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String showNickname = mData.get(position).showname;
			// Falls back to nickname when showname is null or empty.
			if (showNickname == null || showNickname.equals("")) {
				showNickname = mData.get(position).nickname;
			}
			holder.nickname.setText(showNickname);
			aq.id(holder.img).image(mData.get(position).pic, true, true, 0, R.drawable.userface);

			boolean isHave = false;
			for (int i = 0; i < mSelected.size(); i++) {
				if (mSelected.get(i) == position) {
					isHave = true;
					break;
				}
			}
			// Both branches set colours because recycled row views would otherwise keep the
			// previous row's highlight.
			if (isHave) {
				holder.nickname.setTextColor(0xFFFF0000);
				convertView.setBackgroundColor(0xFFDDDDDD);
			} else {
				holder.nickname.setTextColor(aq.getContext().getResources()
						.getColor(R.color.font_color));
				convertView.setBackgroundColor(act.getResources().getColor(
						R.color.zu_choose_left_item_bg));
			}
			return convertView;
		}

		private class ViewHolder {
			TextView alpha;
			ImageView img;
			TextView nickname;
		}
	}

	/** 显示首字母线程 */
	private class OverlayThread implements Runnable {
		@Override
		public void run() {
			mOverlay.setVisibility(View.GONE);
		}
	}

	class CityListOnItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

			// Taps on rows already selected pass this check even at the limit, so they can still
			// be deselected.
			if (mSelected.size() >= max && !mSelected.contains(pos)) {
				Msg.show("最多只能选择 " + max + " 个!");
				return;
			}

			boolean isAdd = true;
			for (int i = 0; i < mSelected.size(); i++) {
				if (mSelected.get(i) == pos) {
					// i is an int, so this removes by index, not by the Integer value.
					mSelected.remove(i);
					isAdd = false;
					break;
				}
			}
			if (isAdd) {
				mSelected.add(pos);
			}
			mAda.notifyDataSetChanged();
			setBtnTxt();
			// In single-choice mode the first tap that adds a row finishes immediately.
			if (max == 1) {
				ok();
			}
		}
	}

	@Override
	protected void onDestroy() {
		((WindowManager) act.getSystemService(Context.WINDOW_SERVICE)).removeView(mOverlay);
		super.onDestroy();
	}

	// handler

	private Handler mHandlerGetDataOver = new Handler() {
		public void handleMessage(Message msg) {
			// Replaces the list with the reply object, then setAdapter recomputes the letter index
			// and refreshes the button count.
			mData = (ArrayList<VoUser>) msg.obj;
			setAdapter();
		};
	};

	// --click
	// ===============================================================================
	private View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ok();
		}
	};

}
