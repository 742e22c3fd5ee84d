/*
 * Lets the user write and post a share: emoticon text, a grid of up to nine images or a video
 * thumbnail, a face choice, visibility and location choices, and optional consume and sell fields.
 * initView runs view lookup, then listener binding, then data set-up, which creates the grid
 * adapter and appends a trailing "添加" entry that acts as the add button. Picked images and
 * recorded videos come back through onActivityResult, which drops that entry, appends the new
 * items and appends it again. The page OK button checks the text, builds a parameter map, passes
 * it with the grid list to ModelShare and closes the screen.
 */
package com.dalrirex.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalrirex.BaseActivity;
import com.dalrirex.BaseConf;
import com.dalrirex.R;
import com.dalrirex.ada.AdapterShareAdd;
import com.dalrirex.model.ModelShare;
import com.dalrirex.tools.Msg;
import com.dalrirex.tools.MyFile;
import com.dalrirex.tools.Utils;
import com.dalrirex.view.message.EmoteInputView;
import com.dalrirex.view.message.EmoticonsEditText;
import com.dalrirex.view.tools.MySelect;
import com.dalrirex.view.tools.MySelectUser;
import com.dalrirex.vo.VoDirFile;
import com.dalrirex.vo.VoMap;

import java.util.HashMap;

/**
 * The suppression covers the anonymous Handler field declared further down.
 */
@SuppressLint("HandlerLeak")
public class AAddShare extends BaseActivity implements View.OnClickListener {

	private GridView photo_list;
	private AdapterShareAdd ada;
	/**
	 * Cap on grid entries; because the "添加" entry sits in the same list, a full grid of nine
	 * images has no add entry.
	 */
	private int max = 9;
	private EmoticonsEditText mEdit;
	private EmoteInputView mInputView;
	private RelativeLayout mEmotionbar;
	private LinearLayout viewFace;
	private MySelect selectLocation, selectView;
	private ImageView[] viewFaceImg;
	private CheckBox mChkConsume, mChkSell;
	private View mViewConsume, mViewSell;
	private EditText mEdConsumeUsers, mEdConsumeMoney, mEdSellCount,
			mEdSellMoney;
	// 各脸谱未选中时的图标
	private int[] mFace = new int[5];
	// 各脸谱选中时的图标
	private int[] mFace_s = new int[5];
	/**
	 * Index of the chosen face, from 0 to 4; the default 2 matches the setFacePos(2) call in
	 * _1_view and is sent as "face".
	 */
	private int mFacePos = 2;

	public boolean mIsAddVideo = false;
	// 提醒谁看（虾友 id，逗号分隔）
	private String mTipUsers = "0";

	@Override
	protected void setLayout() {
		mLayoutid = R.layout.a_add_share;
		mPageTitle = "发布动态";
	}

	@Override
	protected void initView() {
		// The order matters: _2_listen uses mInputView, mEdit and mEmotionbar, and _3_data uses
		// photo_list, all of which _1_view looks up.
		_1_view();
		_2_listen();
		_3_data();
	}

	void _1_view() {
		mEdit = (EmoticonsEditText) findViewById(R.id.ed_emote);
		mInputView = (EmoteInputView) findViewById(R.id.view_inputview_emote);
		photo_list = (GridView) findViewById(R.id.ed_share_add_photolist);
		viewFace = (LinearLayout) findViewById(R.id.view_face);
		mChkConsume = (CheckBox) findViewById(R.id.chk_consume);
		mChkSell = (CheckBox) findViewById(R.id.chk_sell);
		mViewConsume = findViewById(R.id.view_consume);
		mViewSell = findViewById(R.id.view_sell);
		mEdConsumeUsers = (EditText) findViewById(R.id.ed_consumeUser);
		mEdConsumeMoney = (EditText) findViewById(R.id.ed_consumeMoney);
		mEdSellCount = (EditText) findViewById(R.id.ed_sellCount);
		mEdSellMoney = (EditText) findViewById(R.id.ed_sellMoney);
		mEmotionbar = (RelativeLayout) findViewById(R.id.view_emotionbar);
		// Options are split on "|", and the chosen one is written to tv_view, whose text ok()
		// later sends as view_popedom.
		selectView = new MySelect(act)
				.init("公开，所有人可见|保密，只有自己可见|好友可见").setView("tv_view");

		// 初始化脸部表情
		initFace();
		// 初始化
		setFacePos(2);
	}

	void _2_listen() {
		mInputView.setEditText(mEdit);
		aq.id(R.id.btn_page_ok).clicked(this);
		aq.id(R.id.chk_consume).clicked(this);
		aq.id(R.id.chk_sell).clicked(this);
		aq.id(R.id.btn_face).clicked(this);
		btn_ok.setOnClickListener(this);
		mEmotionbar.setOnClickListener(this);
		// The emotion bar stays hidden until the face button toggles it.
		mEmotionbar.setVisibility(View.GONE);
	}

	void _3_data() {
		ada = new AdapterShareAdd(this);
		ada.aq = aq;
		ada.max = max;
		photo_list.setAdapter(ada);

		addBtnAdd();

		// The current location gives both the first location option and the initial tv_location
		// text, and ok() later sends its addr, lng and lat.
		VoMap vo = BaseConf.vo_map;
		selectLocation = new MySelect(act).init(vo.addr + "|隐藏，自己可见")
				.setView("tv_location");
		aq.id(R.id.tv_location).text(vo.addr);
	}

	/**
	 * 新建一些脸部表情
	 */
	void initFace() {
		// Each face gets one ImageView, tagged with its index so that faceClick can recover which
		// face was tapped.
		viewFaceImg = new ImageView[mFace.length];
		for (int i = 0; i < mFace.length; i++) {
			// Icons are looked up by name: gray for unselected, red for selected.
			mFace[i] = Utils.getResId("icon_gray_face_" + i, Utils.RESID_DRAWABLE);
			mFace_s[i] = Utils.getResId("icon_red_face_" + i, Utils.RESID_DRAWABLE);
			ImageView iv = new ImageView(act);
			iv.setLayoutParams(new LinearLayout.LayoutParams(50,
					50, 1));
			iv.setPadding(0, 5, 5, 0);
			viewFaceImg[i] = iv;
			viewFaceImg[i].setTag(i);
			viewFaceImg[i].setOnClickListener(faceClick);
			viewFace.addView(iv);
		}
	}

	View.OnClickListener faceClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int pos = (Integer) v.getTag();
			mFacePos = pos;
			setFacePos(pos);
		}
	};

	/**
	 * 改变选中的脸部的状态
	 * 
	 * @param pos
	 */
	void setFacePos(int pos) {
		int resid;
		// Every face is reset on each call, so the previously selected face goes back to its gray
		// icon.
		for (int i = 0; i < mFace.length; i++) {
			if (pos == i) {
				resid = mFace_s[i];
			} else {
				resid = mFace[i];
			}
			viewFaceImg[i].setImageResource(resid);
		}
	}

	/** 添加一张图片 **/
	void addImg(String url) {
		// Items past the cap are dropped. The url is a plain path, or "thumb,time,size" for a
		// video, in which case obj holds the time and size parts.
		if (ada.data.size() < max) {
			String[] arr = url.split(",");
			VoDirFile vo = new VoDirFile();
			vo.url = arr[0];
			if (arr.length > 1) {
				vo.obj = new String[] { arr[1], arr[2] };
			}
			ada.data.add(vo);
			ada.notifyDataSetChanged();
		}
	}

	/** 添加一个[添加]按扭 **/
	public void addBtnAdd() {
		// Remaining slots are computed before the add entry is appended; for example, three images
		// give ada.max = 6.
		ada.max = max - ada.data.size();
		// Returns early when the list is full or already ends with the add entry, so calling this
		// twice never adds two add entries.
		if (ada.data.size() >= max
				|| (ada.data.size() > 0 && ada.data.get(ada.data.size() - 1).url
						.equals("添加")))
			return;
		VoDirFile vo = new VoDirFile();
		vo.url = "添加";
		ada.data.add(vo);
		ada.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_face:// 表情
			// The input view and the emotion bar are shown and hidden together.
			if (mInputView.isShown()) {
				mEmotionbar.setVisibility(View.GONE);
				mInputView.setVisibility(View.GONE);
			} else {
				mInputView.setVisibility(View.VISIBLE);
				mEmotionbar.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.btn_location:// 位置
			if (selectLocation != null)
				selectLocation.show();
			break;
		case R.id.btn_view:// 可见
			selectView.show();
			break;
		case R.id.btn_tip:// 提醒
			MySelectUser.getInstance().show(1);
			break;
		case R.id.chk_consume:
			if (mChkConsume.isChecked()) {
				mViewConsume.setVisibility(View.VISIBLE);
			} else {
				mViewConsume.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.chk_sell:
			if (mChkSell.isChecked()) {
				mViewSell.setVisibility(View.VISIBLE);
			} else {
				mViewSell.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.view_emotionbar:
			mEmotionbar.setVisibility(View.GONE);
			break;
		case R.id.btn_page_ok:
			// The button is disabled to block double submits; ok() enables it again only when the
			// text is empty, because on success the screen finishes.
			v.setEnabled(false);
			ok(v);
			break;
		default:
			break;
		}
	}

	/***********
	 * 上传数据
	 ***********/
	void ok(View v) {
		MyFile.createAllDir();
		String content = mEdit.getText().toString().trim();
		// The text is trimmed first, so text made only of whitespace is rejected too.
		if (content.equals("")) {
			Msg.show("您还是说点什么吧！^-^");
			v.setEnabled(true);
			return;
		}

		// Reads the labels that the MySelect choices wrote into tv_view and tv_location.
		String popedom = aq.id(R.id.tv_view).getText().toString();
		String addr_popedom = aq.id(R.id.tv_location).getText().toString();

		HashMap<String, Object> hm = new HashMap<String, Object>();
		hm.put("content", content);
		hm.put("addr", BaseConf.vo_map.addr + "");
		hm.put("addr_popedom", addr_popedom);
		hm.put("type", "img");
		hm.put("view_popedom", popedom);
		hm.put("view_users", "0");
		hm.put("lng", BaseConf.vo_map.lng + "");
		hm.put("lat", BaseConf.vo_map.lat + "");
		hm.put("sell_popedom", "不出售");
		hm.put("money", "0");
		hm.put("tip_users", mTipUsers);
		// Stored as an Integer, unlike the other values, which are strings.
		hm.put("face", mFacePos);

		if (mChkConsume.isChecked()) {
			// getText() returns the field's Editable, so the Editable itself, not a String, goes
			// into the map.
			hm.put("consumeusers", mEdConsumeUsers.getText());
			hm.put("consumemoney", mEdConsumeMoney.getText());
		}
		if (mChkSell.isChecked()) {
			hm.put("sellcount", mEdSellCount.getText());
			hm.put("sellmoney", mEdSellMoney.getText());
		}

		Msg.show("已转到后台处理发布..");
		// ada.data is passed as it is, so it may still end with the "添加" entry.
		new ModelShare().add(act, ada.data, hm);
		// The screen closes at once, while the posting continues inside ModelShare.
		finish();
	}

	Handler handlerSelectUserOver = new Handler() {

		@Override
		public void handleMessage(Message msg) {
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that carry no Intent, such as a cancelled picker, are ignored.
		if (data == null)
			return;
		switch (requestCode) {
		case 101:// 添加图片
			String[] url = data.getStringArrayExtra("selected");
			if (url != null) {
				// The last entry, taken to be the add entry, is removed first so that new images
				// go before it; addBtnAdd then puts it back at the end.
				ada.data.remove(ada.data.size() - 1);
				for (String imgStr : url) {
					addImg(imgStr);
				}
				addBtnAdd();
			} else {
				return;
			}
			break;
		case 115:// 录视频
			String path = data.getStringExtra("path");
			String time = data.getStringExtra("time");
			long length = MyFile.getLength(path);
			ada.data.remove(ada.data.size() - 1);
			// Builds the "thumb.jpg,time,size" form that addImg splits on commas, with the
			// thumbnail path being the video path plus ".jpg".
			addImg(path + ".jpg," + time + ","
					+ MyFile.formetFileSize(length));
			addBtnAdd();
			mIsAddVideo = true;
			break;
		case 111:// 提醒谁看
			// Comma-separated friend ids, sent later as tip_users.
			mTipUsers = data.getStringExtra("ids");
			break;
		}
		// Reached for every request code except 101 when its "selected" extra is null, because
		// that case returns early.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
