/*
 * Account-binding page whose four text fields show masked account strings, refilled whenever
 * resume() runs.
 */
package com.dalrirex.activity;

import android.content.Intent;
import android.view.View;

import com.dalrirex.BaseActivity;
import com.dalrirex.R;
import com.dalrirex.tools.Utils;

public class AUserBind extends BaseActivity implements View.OnClickListener {

	@Override
	protected void setLayout() {
		mLayoutid = R.layout.a_user_bind;
		mPageTitle = "帐号绑定";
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
		// Each value is shown only after Utils.getPassStr(value, 3, 3) transforms it.
		setTxt(R.id.tv_qq, Utils.getPassStr("12345678", 3, 3));
		setTxt(R.id.tv_sina, Utils.getPassStr("demo_user@mail.example", 3, 3));
		setTxt(R.id.tv_tx, Utils.getPassStr("100000001", 3, 3));
		setTxt(R.id.tv_bd, Utils.getPassStr("demo_user", 3, 3));
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {

		}
		// A screen is launched only when the click picked an intent, with request code 33 and the
		// shared transition.
		if (intent != null) {

			startActivityForResult(intent, 33);
			Utils.setOverridePendingTransition(this);
		}
	}

	@Override
	public void resume() {
		// The data is refilled before super.onResume() is called.
		_3_data();
		super.onResume();
	}
}
