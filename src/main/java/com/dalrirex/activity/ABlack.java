/*
 * Sets up the blacklist page on the a_user_bind layout, with initView running _1_view and then
 * _2_listen.
 */
package com.dalrirex.activity;

import android.annotation.SuppressLint;
import android.view.View;

import com.dalrirex.BaseActivity;
import com.dalrirex.R;

@SuppressLint("HandlerLeak")
public class ABlack extends BaseActivity implements View.OnClickListener {

	@Override
	protected void setLayout() {
		mLayoutid = R.layout.a_user_bind;
		mPageTitle = "我的黑名单";
	}

	@Override
	protected void initView() {
		_1_view();
		_2_listen();
	}

	void _1_view() {
	}

	void _2_listen() {
	}

	/**
	 * initView does not call this method.
	 */
	void _3_data() {
	}

	@Override
	public void onClick(View v) {
	}

}
