/*
 * Two-tab page with a header, showing a user's followed users and fans through two FrListFavUser
 * lists.
 */
package com.dalrirex.activity;

import com.dalrirex.BaseConf;
import com.dalrirex.BaseFragment;
import com.dalrirex.BaseFragmentActivity;
import com.dalrirex.fragment.FrListFavUser;

public class AUserFavUsersAndFans extends BaseFragmentActivity {

	@Override
	protected void setAll() {
		// Without a "userid" extra, the signed-in user from BaseConf is shown.
		int userid = getIntent().getIntExtra("userid", BaseConf.userid);
		// Fragment order matches the tab titles: "favusers" then "fans".
		mSetFragments = new BaseFragment[] { new FrListFavUser("favusers", userid), new FrListFavUser("fans", userid) };
		mSetPageTitle = "关注和粉丝";
		mSetShowHeader = true;
		mSetTabTitle = new String[] { "关注", "粉丝" };
	}

	@Override
	protected void initView() {

	}

}
