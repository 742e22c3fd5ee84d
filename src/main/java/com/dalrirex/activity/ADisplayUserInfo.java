/*
 * Wraps FrDisplayUserInfo as the only fragment, showing the user from the "userid" extra or, when
 * absent, BaseConf.userid; unlike ADisplayUser it sets no page title.
 */
package com.dalrirex.activity;

import android.annotation.SuppressLint;

import com.dalrirex.BaseConf;
import com.dalrirex.BaseFragment;
import com.dalrirex.BaseFragmentActivity;
import com.dalrirex.fragment.FrDisplayUserInfo;

@SuppressLint("HandlerLeak")
public class ADisplayUserInfo extends BaseFragmentActivity {
	@Override
	protected void initView() {
	}

	@Override
	protected void setAll() {
		int userid = getIntent().getIntExtra("userid", BaseConf.userid);
		mSetFragments = new BaseFragment[]{
			new FrDisplayUserInfo(userid)
		};
	}
}
