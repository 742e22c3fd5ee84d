/*
 * Report screen that reuses the user-bind layout; initView calls two empty setup steps in order.
 */
package com.dalrirex.activity;

import com.dalrirex.BaseActivity;
import com.dalrirex.R;

public class AReport extends BaseActivity {
	@Override
	protected void setLayout() {
		mLayoutid = R.layout.a_user_bind;
		mPageTitle = "我的举报";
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

	void _3_data() {
	}
}
