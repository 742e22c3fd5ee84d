/*
 * Profile page that hosts a single FrDisplayUser for BaseConf.userid inside MyFr, built on the
 * activity passed to the constructor.
 */
package com.dalrirex.activity.home;

import android.support.v4.app.FragmentActivity;

import com.dalrirex.BaseConf;
import com.dalrirex.BaseFragment;
import com.dalrirex.fragment.FrDisplayUser;
import com.dalrirex.view.MyFr;

/**
 * 底部菜单 我的页面
 * 
 * 显示当前用户的资料
 * 
 */
public class A5 extends BaseFragment {

	private MyFr fr;

	public A5(FragmentActivity act) {
		mFrAct = act;
	}

	@Override
	protected void initView() {
		fr = new MyFr(mFrAct, v);
		this.fr.setFragments(new BaseFragment[] { 
				new FrDisplayUser(BaseConf.userid)
				});
		this.fr.init();
		
		// The title is set in initView after fr.init(), unlike A4, which sets it in its
		// constructor.
		mPageTitle = "　我的";
	}
}
