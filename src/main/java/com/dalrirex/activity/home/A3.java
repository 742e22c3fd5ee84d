/*
 * Bottom-menu fragment that only sets its layout id; initView does nothing.
 */
package com.dalrirex.activity.home;

import com.dalrirex.BaseFragment;
import com.dalrirex.R;

/**
 * 底部菜单 空白页面，只设置布局
 * 
 */
public class A3  extends BaseFragment{

	@Override
	public void setLayoutid() {
		mLayoutId = R.layout.a_3;
	}

	@Override
	protected void initView() {
	}
}
