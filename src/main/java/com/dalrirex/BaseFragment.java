package com.dalrirex;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.umeng.analytics.MobclickAgent;
import com.dalrirex.dialog.MyLoading;

/**
 * @title:基本碎片
 */
public abstract class BaseFragment  extends Fragment{
	/**
	 * 页面的布局层级对象
	 */ 
	public AQuery aq;

	public FragmentActivity mFrAct;

	public Activity act;

	public Context c;

	public View v;

	/**
	 * loading对话框
	 */
	public MyLoading mLoading;

	/**
	 * fragment布局
	 */ 
	public int  mLayoutId = R.layout.a_fragment;
	/** 
	 * 页面标题
	 */
	public String mPageTitle;
	/**
	 * 页面显示的按钮
	 */ 
	public int[] mShowBtn = new int[]{};

	@Override
	public void onAttach(Activity activity) {
		// Runs before onCreateView, so subclasses can set mLayoutId, mPageTitle and mShowBtn here.
		setLayoutid();

		super.onAttach(activity);
	}

	public void setLayoutid(){

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(mLayoutId, container,false);

		aq = new AQuery(v.getContext());
		c = BaseConf.c = v.getContext();
		// The inflated view's context is cast to Activity, so the fragment must be inflated with
		// its activity's context.
		act = BaseConf.act = (Activity) v.getContext();
		mLoading = new MyLoading(c);
		aq.id(findViewById(R.id.tv_page_title)).text(mPageTitle);
		// Ids in mShowBtn are made visible; the default empty array shows none.
		for (int i = 0; i < mShowBtn.length; i++) {
			aq.id(findViewById(mShowBtn[i]) ).visible();
		}
		aq.id(findViewById(R.id.tv_page_title)).clicked(clickToBack);
		// The back button is always shown. Like the title, it finishes the host activity, not just
		// this fragment.
		aq.id(findViewById(R.id.btn_page_back)).clicked(clickToBack).visible();

		initView();
		return v;
	}
	protected View findViewById(int resid){
		return v.findViewById(resid);
	}

	/**
	 * @description:虚返回一个fragment的onBackKey事件
	 * @return boolean
	 */ 
	public boolean onBackKey(){
		return false;
	}

	protected abstract void initView();

	@Override
	public void onResume() {

		super.onResume();   
		// toString() is the page name reported; onPageStart and onPageEnd must use the same value.
		MobclickAgent.onPageStart(toString());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(toString());
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}
	private  View.OnClickListener clickToBack	= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			act.finish();

		}
	};

}
