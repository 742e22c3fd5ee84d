/*
 * Shows nearby users on a map, with a slide-in filter panel that narrows the query. initView finds
 * the views, wires the clicks and then builds the IncNearMap on the root layout, in that order.
 * When the user taps the panel's OK button or the reload button, getData reads each radio group
 * and picker label and turns it into a submit value with getPostData. It then posts the
 * LIST_NEAR_USER task to MainService. The result comes back through handlerGetDataOver, which
 * stores the list in the static mData and tells the map to redraw. Pause, resume and destroy are
 * passed on to the map before the superclass handles them.
 */
package com.dalrirex.activity.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalrirex.BaseFragment;
import com.dalrirex.R;
import com.dalrirex.activity.A1List;
import com.dalrirex.code.CodeData;
import com.dalrirex.code.CodeUrl;
import com.dalrirex.include.IncNearMap;
import com.dalrirex.service.MainService;
import com.dalrirex.tools.Utils;
import com.dalrirex.view.tools.MySelect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class A1 extends BaseFragment implements
		View.OnClickListener {

	// 缓存下来的所有数据
	public static List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();

	private View mBtnSearchCancel;
	private LinearLayout root;
	private RadioGroup mRgSearchSex;
	private RadioGroup mRgSearchTime;
	private RadioGroup mRgSearchRadius;
	private CheckBox mChkSearchFav;
	private TextView mTvSearchAge;
	private TextView mTvSearchCon;
	private TextView mTvSearchJob;
	private TextView mTvSearchFeeling;
	private View mBtnSearchOk;
	private MySelect mSelectAge;
	private MySelect mSelectCon;
	private MySelect mSelectJob;
	private MySelect mSelectFeeling;

	/**
	 * Index i of each label array must match child i of its RadioGroup; initRadio adds the buttons
	 * in array order, and getDataByRadio relies on that.
	 */
	private final String[] mDataSearchSex = CodeData.RADIO_FILTER_SEX;
	private final String[] mDataSearchTime = CodeData.RADIO_FILTER_TIME;
	private final String[] mDataSearchRadius = CodeData.RADIO_FILTER_RADIUS;

	private View mViewSearch;
	private ImageButton mBtnHeaderList;
	private View mBtnHeaderReload;
	private View mViewSearchMask;
	private View mViewSearchAge;
	private View mViewSearchCon;
	private View mViewSearchJob;
	private View mViewSearchFeeling;
	private View mBtnHeaderFilter;
	private IncNearMap mMap;

	@Override
	public void setLayoutid() {
		mLayoutId = R.layout.a_1;
		mPageTitle = "　附近(地图)";
		// These header button ids are the same ones _1_view looks up and _2_listen wires.
		this.mShowBtn = new int[] { R.id.btn_page_filter, R.id.btn_page_list,
				R.id.btn_page_reload };
	}

	@Override
	public void initView() {
		// Views must be found before listeners are attached, and root must be set before the map
		// include is built on it.
		_1_view();
		_2_listen();
		_3_data();
	}

	private void _1_view() {
		aq.id(findViewById(R.id.btn_page_back)).gone();
		aq.id(findViewById(R.id.tv_page_title)).clicked(null);
		root = (LinearLayout) findViewById(R.id.view_myroot);

		this.mBtnHeaderList = (ImageButton) findViewById(R.id.btn_page_list);
		this.mBtnHeaderReload = (ImageButton) findViewById(R.id.btn_page_reload);
		this.mViewSearchMask = findViewById(R.id.view_search_mask);
		this.mViewSearch = findViewById(R.id.view_search);
		this.mViewSearchAge = findViewById(R.id.view_search_age);
		this.mViewSearchCon = findViewById(R.id.view_search_con);
		this.mViewSearchJob = findViewById(R.id.view_search_job);
		this.mViewSearchFeeling = findViewById(R.id.view_search_feeling);
		this.mRgSearchSex = (RadioGroup) findViewById(R.id.rg_search_sex);
		this.mRgSearchTime = (RadioGroup) findViewById(R.id.rg_search_time);
		this.mRgSearchRadius = (RadioGroup) findViewById(R.id.rg_search_radius);
		this.mChkSearchFav = (CheckBox) findViewById(R.id.chk_search_fav);
		this.mTvSearchAge = (TextView) findViewById(R.id.tv_search_age);
		this.mTvSearchCon = (TextView) findViewById(R.id.tv_search_con);
		this.mTvSearchJob = (TextView) findViewById(R.id.tv_search_job);
		this.mTvSearchFeeling = (TextView) findViewById(R.id.tv_search_feeling);
		this.mBtnHeaderFilter = findViewById(R.id.btn_page_filter);
		this.mBtnSearchCancel = findViewById(R.id.btn_search_cancel);
		this.mBtnSearchOk = findViewById(R.id.btn_search_ok);

		String dataAge = "";
		// The loop builds "|14岁|15岁|…|79岁" (i = 0 gives 14, i = 65 gives 79); substring(1) drops
		// the leading "|" so the picker gets "不限|14岁|…|79岁".
		for (int i = 0; i < 66; i++) {
			dataAge += "|" + String.valueOf(i + 14) + "岁";
		}
		// getData later reads the text of each bound TextView, so whatever label is shown there is
		// what gets submitted.
		this.mSelectAge = new MySelect(c).init(
				"不限|" + dataAge.substring(1)).setView(mTvSearchAge);
		this.mSelectCon = new MySelect(c)
				.init("不限|摩羯|水瓶|双鱼|白羊|金牛|双子|巨蟹|狮子|处女|天秤|天蝎|射手").setView(
						mTvSearchCon);
		this.mSelectJob = new MySelect(c)
				.init("不限|计算机/互联网/通信|生产/工艺/制造|商业/服务业/个性经营|金融/银行/投资/保险|文化/广告/传媒|娱乐/艺术/表演|医疗/护理/制药|律师/法务|教育/培训|公务员/事业单位|学生|无")
				.setView(mTvSearchJob);
		this.mSelectFeeling = new MySelect(c)
				.init("不限|保密|单身|热恋中|已婚|同性").setView(mTvSearchFeeling);

		// The groups must be filled before setRadioPos indexes their children. The default
		// positions 0, 3 and 2 must lie within each array's length, or getChildAt returns null and
		// the cast call fails.
		initRadio(mDataSearchSex, mRgSearchSex);
		initRadio(mDataSearchTime, mRgSearchTime);
		initRadio(mDataSearchRadius, mRgSearchRadius);
		setRadioPos(mRgSearchSex, 0);
		setRadioPos(mRgSearchTime, 3);
		setRadioPos(mRgSearchRadius, 2);
	}

	private void _2_listen() {
		this.mBtnHeaderList.setOnClickListener(this);
		this.mBtnHeaderReload.setOnClickListener(this);
		this.mViewSearchAge.setOnClickListener(this);
		this.mViewSearchCon.setOnClickListener(this);
		this.mViewSearchJob.setOnClickListener(this);
		this.mViewSearchFeeling.setOnClickListener(this);
		this.mBtnHeaderFilter.setOnClickListener(this);
		this.mBtnSearchCancel.setOnClickListener(this);
		this.mBtnSearchOk.setOnClickListener(this);
	}

	private void _3_data() {
		mMap = new IncNearMap(this);
		mMap.init(root);
	}

	// 传入常量数组，设置单选按钮
	private void initRadio(String[] data, RadioGroup rg) {
		// The first button gets the left-edge layout and the last gets the right-edge one; with a
		// single entry the right check runs second and wins. Weight 1 shares the group's spare
		// width evenly across the buttons.
		for (int i = 0; i < data.length; i++) {
			int layoutid = R.layout.inc_radio_item_h_middle;
			if (i == 0)
				layoutid = R.layout.inc_radio_item_h_left;
			if (i == data.length - 1)
				layoutid = R.layout.inc_radio_item_h_right;
			RadioButton rb = (RadioButton) Utils.incView(c, layoutid);
			rb.setText(data[i]);
			rb.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
			rg.addView(rb);
		}
	}

	// 设置单选按钮选中位置
	private void setRadioPos(RadioGroup rg, int pos) {
		((RadioButton) rg.getChildAt(pos)).setChecked(true);
	}

	// 传入选项文字，转换为提交的值
	private String getPostData(String str) {
		// -1 marks "no numeric conversion". "全部" or "不限" becomes "". Units become seconds, metres
		// or years: "30分钟" gives "1800", "2小时" gives "7200", "3天" gives "259200", "5km" gives
		// "5000", "25岁" gives "25". Labels without a known unit pass through unchanged. A
		// non-numeric remainder throws NumberFormatException.
		int re = -1;
		if (str.equals("全部") || str.equals("不限")) {
			str = "";
		} else if (str.indexOf("分钟") >= 0) {
			re = Integer.valueOf(str.replace("分钟", "")) * 60;
		} else if (str.indexOf("小时") >= 0) {
			re = Integer.valueOf(str.replace("小时", "")) * 60 * 60;
		} else if (str.indexOf("天") >= 0) {
			re = Integer.valueOf(str.replace("天", "")) * 60 * 60 * 24;
		} else if (str.indexOf("km") >= 0) {
			re = Integer.valueOf(str.replace("km", "")) * 1000;
		} else if (str.indexOf("岁") >= 0) {
			re = Integer.valueOf(str.replace("岁", ""));
		}
		return re != -1 ? String.valueOf(re) : str;
	}

	// 根据单选框获取选中的值
	private String getDataByRadio(String[] data, RadioGroup rg) {
		// If no button is checked, re stays "" and getPostData returns it as "".
		String re = "";
		for (int i = 0; i < rg.getChildCount(); i++) {
			RadioButton rb = (RadioButton) rg.getChildAt(i);
			if (rb.isChecked()) {
				re = data[i];
				break;
			}
		}
		return getPostData(re);
	}

	// 获取文本框对应的 年龄/星座/职业/情感 的值
	private String getDataByTextView(TextView tv) {
		String re = tv.getText().toString();
		return getPostData(re);
	}

	/**
	 * Runs after the MainService task finishes: it closes the loading dialog opened in getData,
	 * takes the list from msg.obj and asks the map to redraw it.
	 */
	private Handler handlerGetDataOver = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			mLoading.dismiss();
			mData = (List<Map<String, Object>>) msg.obj;
			mMap.setData();
		};
	};

	// 按筛选条件加载附近用户数据
	public void getData() {
		// This dialog stays up until handlerGetDataOver dismisses it.
		mLoading.show("正在加载数据，请稍等..", true);
		HashMap<String, Object> hm = new HashMap<String, Object>();
		hm.put("sex", getDataByRadio(mDataSearchSex, mRgSearchSex));
		hm.put("time", getDataByRadio(mDataSearchTime, mRgSearchTime));
		hm.put("radius", getDataByRadio(mDataSearchRadius, mRgSearchRadius));
		hm.put("age", getDataByTextView(mTvSearchAge));
		hm.put("con", getDataByTextView(mTvSearchCon));
		hm.put("job", getDataByTextView(mTvSearchJob));
		hm.put("feeling", getDataByTextView(mTvSearchFeeling));
		// Sent as the Integer 1 when the checkbox is ticked, otherwise 0.
		hm.put("isfavuser", mChkSearchFav.isChecked() == false ? 0 : 1);
		// The request runs asynchronously; nothing is returned here, and the result arrives only
		// through handlerGetDataOver.
		MainService.getInstance().newTask(CodeUrl.LIST_NEAR_USER, hm,
				handlerGetDataOver);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.view_search_age:
			this.mSelectAge.show();
			break;
		case R.id.view_search_con:
			this.mSelectCon.show();
			break;
		case R.id.view_search_job:
			this.mSelectJob.show();
			break;
		case R.id.view_search_feeling:
			this.mSelectFeeling.show();
			break;
		case R.id.btn_search_cancel:
			aniSearchOut();
			break;
		case R.id.btn_search_ok:
			// The panel is hidden first, so the reload runs with the newly chosen filters and the
			// panel out of the way.
			aniSearchOut();
			getData();
			break;
		case R.id.btn_page_filter:
			aniSearchIn();
			break;
		case R.id.btn_page_list:
			intent = new Intent(root.getContext(), A1List.class);
			break;
		case R.id.btn_page_reload:
			getData();
			break;
		}
		// Only the list button sets an intent, so only that branch starts an activity.
		if (intent != null)
			startActivity(intent);
	}

	private void aniSearchIn() {
		this.mViewSearchMask.setVisibility(View.VISIBLE);
		mViewSearch.setVisibility(View.VISIBLE);
	}

	private void aniSearchOut() {
		this.mViewSearchMask.setVisibility(View.GONE);
		mViewSearch.setVisibility(View.GONE);
	}

	@Override
	public boolean onBackKey() {
		// isShown is true only while the panel and all its ancestors are visible. Returning true
		// consumes the back press; false leaves it to the caller.
		if (mViewSearch.isShown()) {
			aniSearchOut();
			return true;
		}
		return false;
	}
	
	@Override
	public void onDestroy() {
		// mMap is created in initView, so these forwards assume initView has already run.
		mMap.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		mMap.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		mMap.onResume();
		super.onResume();
	}
}
