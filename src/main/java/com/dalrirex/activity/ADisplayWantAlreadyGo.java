/*
 * Shows one FrDisplayWantAlreadyGo fragment built from the "id" and "typeid" intent extras, each
 * defaulting to 0, and asks the base activity to show its header.
 */
package com.dalrirex.activity;

import com.dalrirex.BaseFragment;
import com.dalrirex.BaseFragmentActivity;
import com.dalrirex.fragment.FrDisplayWantAlreadyGo;

public class ADisplayWantAlreadyGo extends BaseFragmentActivity {

	@Override
	protected void initView() {
	}

	@Override
	protected void setAll() {	
		int id = getIntent().getIntExtra("id", 0);
		int typeid = getIntent().getIntExtra("typeid", 0);
		mSetFragments = new BaseFragment[]{
				new FrDisplayWantAlreadyGo(id, typeid)
		};
		mSetShowHeader = true;
	}
}
