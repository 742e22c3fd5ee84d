/*
 * Builds the invitation-trip list screen from five FrListInvite fragments, created with arguments
 * 0 to 4, under five tabs. The back button closes the screen and the add button opens AAddInvite.
 */
package com.dalrirex.activity;

import android.content.Intent;
import android.view.View;

import com.dalrirex.BaseFragment;
import com.dalrirex.BaseFragmentActivity;
import com.dalrirex.R;
import com.dalrirex.fragment.FrListInvite;
import com.dalrirex.tools.Utils;

/**
 * 邀约出游列表<br>
 */
public class AInvite extends BaseFragmentActivity implements View.OnClickListener{

	/**
	 * 设置所有功能<br>
	 */
	@Override
	protected void setAll() {
		// The fragments line up by position with the five tab titles set below.
		mSetFragments = new BaseFragment[] { new FrListInvite(0),new FrListInvite(1), 
				new FrListInvite(2), new FrListInvite(3),new FrListInvite(4) };
		mSetPageTitle = "邀约出游";
		mSetShowHeader = true;
		mSetTabTitle = new String[] { "大家","官方", "我发布的","我参与的","历史" };
	}
	
	/**
	 * 初始化<br>
	 */
	@Override
	protected void initView() {
		aq.id(R.id.btn_page_back).visible().clicked(this);
		aq.id(R.id.btn_page_add).visible().clicked(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.btn_page_back:
			finish();
			break;
		case R.id.btn_page_add:
			intent = new Intent(act, AAddInvite.class);
			break;
		}
		
		// On back the intent stays null, so only the add branch starts an activity and plays the
		// transition.
		if (intent != null) {
			startActivity(intent);
			Utils.setOverridePendingTransition(this);
		}
	}

}
