/*
 * Hosts a single FrDisplayUser fragment for the "userid" intent extra, falling back to
 * BaseConf.userid, and sets a fixed page title.
 */
package com.dalrirex.activity;

import com.dalrirex.BaseConf;
import com.dalrirex.BaseFragment;
import com.dalrirex.BaseFragmentActivity;
import com.dalrirex.fragment.FrDisplayUser;

public class ADisplayUser extends BaseFragmentActivity {
	private int mUserid = 0;

	@Override
	protected void initView() {
	}

	@Override
	protected void setAll() {
		mUserid = getIntent().getIntExtra("userid", BaseConf.userid);
		mSetFragments = new BaseFragment[]{
			new FrDisplayUser(mUserid)
		};
		mSetPageTitle = "虾友资料";	
	}
}
