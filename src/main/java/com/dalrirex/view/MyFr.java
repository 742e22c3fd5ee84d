/*
 * Builds a row of tab labels inside a root view and switches among a fixed array of fragments by
 * showing one and hiding the rest. The caller configures fragments, titles, container ids and
 * header flags through the setters, then calls init. init sets up the header, builds one TextView
 * per title and selects tab 0. changeTab restyles the labels, swaps the visible fragment, notifies
 * the optional handler with the tab index and records it in mCurShow, which the next switch uses
 * to pause the outgoing fragment.
 */
package com.dalrirex.view;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dalrirex.BaseFragment;
import com.dalrirex.R;

public class MyFr {
	
	private FragmentActivity mFrAct;
	private View mRoot;
	/**
	 * Holds the transaction last created by showFr; each fragment gets its own transaction.
	 */
	public FragmentTransaction ft;// 必须定义（在点击label的时候使用）

	protected String mSetPageTitle;// 页面标题文字
	protected int mSetFragmentViewId = R.id.view_fragment;// 容纳所有fragment的view
	protected int mSetTabLayoutId = R.id.view_fragment_tab;// label的容器
	protected BaseFragment[] mSetFragments;// 包含所有Fragment（必须）
	protected String[] mSetTabTitle = new String[0];// label标题（字符串数组，必须）
	private Handler mHandler;// 用户label的handler(可选)
	protected boolean mShowHeader = false;// 是否显示顶部导航(默认不显示)
	protected boolean mShowHeaderBtnBack = true;// 是否显示顶部导航的返回按钮(默认显示)
	/**
	 * Index of the fragment currently shown; on the next switch it is read before being updated,
	 * so showFr can pause the outgoing fragment.
	 */
	protected int mCurShow = 0;
	
	private LinearLayout mTab;// label
	private TextView[] mTabTextView;// 所有的label（用户控制变色）
	private AQuery aQuery;
	
	public MyFr(FragmentActivity act,View root) {
		mFrAct = act;
		mRoot = root;
		aQuery = new AQuery(mFrAct);
	}
	
	/**
	 * The setters must be called first, because every step here reads those fields; mSetFragments
	 * needs at least as many entries as there are tab titles, or changeTab indexes past its end.
	 */
	public void init() {
		setPageTitle();// 设置顶部导航的标题
		initTab();
		changeTab(0);// 默认第一个选中
	}
	
	// (private)设置顶部导航的标题
	private void setPageTitle() {
		// A null title hides the header here, but the mShowHeader check below runs afterwards and
		// decides the header's final visibility.
		if (mSetPageTitle != null) {
			((TextView)mRoot.findViewById(R.id.tv_page_title)).setText(mSetPageTitle);
		} else {
			mRoot.findViewById(R.id.view_page_header).setVisibility(View.GONE);
		}
		if (!mShowHeader) {
			mRoot.findViewById(R.id.view_page_header).setVisibility(View.GONE);
		} else {
			mRoot.findViewById(R.id.view_page_header).setVisibility(View.VISIBLE);
		}
		if (!mShowHeaderBtnBack) {
			mRoot.findViewById(R.id.btn_page_back).setVisibility(View.GONE);
		} else {
			mRoot.findViewById(R.id.btn_page_back).setVisibility(View.VISIBLE);
		}
	}
	
	/*========   子类可通过如下的函数控制界面设置  ========*/
	public int getFragmentViewId() {
		return mSetFragmentViewId;
	}

	public void setFragmentViewId(int id) {
		mSetFragmentViewId = id;
	}

	public int getTabLayoutId() {
		return mSetTabLayoutId;
	}

	public void setTabLayoutId(int id) {
		mSetTabLayoutId = id;
	}

	public String getPageTitle() {
		return mSetPageTitle;
	}

	public void setPageTitle(String text) {
		mSetPageTitle = text;
	}

	public BaseFragment[] getFragments() {
		return mSetFragments;
	}

	public void setFragments(BaseFragment[] t) {
		mSetFragments = t;
	}

	public String[] getTabTitle() {
		return mSetTabTitle;
	}

	public void setTabTitle(String[] str) {
		mSetTabTitle = str;
	}

	public Handler getHandler() {
		return mHandler;
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public boolean getShowHeader() {
		return mShowHeader;
	}

	public void setShowHeader(boolean show) {
		mShowHeader = show;
	}

	public boolean getShowHeaderBtnBack() {
		return mShowHeaderBtnBack;
	}

	public void setShowHeaderBtnBack(boolean show) {
		mShowHeaderBtnBack = show;
	}
	// 底部label引导点
	private int[] mTxtColor = { 0xff333333,0xffd9534f };
	private int[] mBgColor = { R.drawable.btn_tab_item,R.drawable.btn_tab_item_s };
	public void initTab() {
		mTab = (LinearLayout)mRoot.findViewById(mSetTabLayoutId);
		// When the tab container is missing or the titles are null, no labels are built, and
		// changeTab then does nothing, not even showing a fragment.
		if (mTab == null || mSetTabTitle == null) {
			return;
		}
		LinearLayout.LayoutParams llp;
		mTabTextView = new TextView[mSetTabTitle.length];
		for (int i = 0; i < mSetTabTitle.length; i++) {
			TextView tv = new TextView(mFrAct);
			// Each label has weight 1, so the labels share the row equally.
			llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,45,1);
			tv.setLayoutParams(llp);
			aQuery.id(tv).height(45);
			tv.setText(mSetTabTitle[i]);
			tv.setTextSize(14);
			tv.setPadding(5,10,5,10);
			tv.setGravity(Gravity.CENTER);
			// The tag stores the index that tabClick hands to changeTab.
			tv.setTag(i);
			tv.setOnClickListener(tabClick);
			mTabTextView[i] = tv;
			mTab.addView(tv);
		}
		// 只有一个的时候不显示底部
		if(mTabTextView.length<2) {
			// With zero or one title the bar is hidden, but the labels still exist, so changeTab
			// keeps working.
			mTab.setVisibility(View.GONE);
		}
	}
	private View.OnClickListener tabClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			changeTab((Integer)v.getTag());
		}
	};
	
	protected void showFr(int pos) {
		// The lifecycle callbacks are called directly on the fragment, not driven by the
		// FragmentManager.
		mSetFragments[mCurShow].onPause();
		
		for (int i = 0; i < mSetFragments.length; i++) {
			ft = mFrAct.getSupportFragmentManager().beginTransaction();
			if (pos == i) {
				if (mSetFragments[pos].isAdded()) {
					mSetFragments[pos].onResume();
				} else {
					// A fragment is added only the first time it is shown; later it is resumed
					// directly and only its visibility changes.
					ft.add(mSetFragmentViewId,mSetFragments[pos]);
				}
				ft.show(mSetFragments[i]);
			} else {
				ft.hide(mSetFragments[i]);
			}
			ft.commit();
		}
	}

	/* 所有控件使用一个函数处理,方便控制 */
	public void changeTab(int pos) {
		if (mTabTextView == null) {
			return;
		}
		// 更换选项卡样式
		for (int i = 0; i < mTabTextView.length; i++) {
			int txtColor = mTxtColor[0];
			int bg = mBgColor[0];
			if (pos == i) {
				txtColor = mTxtColor[1];
				bg = mBgColor[1];
			}
			// 文字颜色
			mTabTextView[i].setTextColor(txtColor);
			//背景
			mTabTextView[i].setBackgroundResource(bg);
		}
		
		// The fragment is switched before the handler message, and the message is sent even when
		// the selected tab is tapped again.
		showFr(pos);// 显示点中的Fragment
		if(mHandler!=null) {
			Message msg = mHandler.obtainMessage();
			msg.what = pos;
			mHandler.sendMessage(msg);
		}
		// 记住当前显示的
		mCurShow = pos;
	}
	/**
	 * pos must be within the built labels; if initTab returned early, mTabTextView is null and
	 * this throws.
	 */
	public void setLabelTitle(int pos,String str){
		mTabTextView[pos].setText(str);
	}
	public String getLabelTitle(int pos){
		return mTabTextView[pos].getText().toString();
	}
}
