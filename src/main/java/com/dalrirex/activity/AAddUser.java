/*
 * Sets up an add-friend page with a header and two tabs, user search first and phone contacts
 * second, and ties the keyboard to the search tab.
 */
package com.dalrirex.activity;

import com.dalrirex.BaseFragment;
import com.dalrirex.BaseFragmentActivity;
import com.dalrirex.fragment.FrMyContacts;
import com.dalrirex.fragment.FrSearchUser;
import com.dalrirex.tools.Utils;

public class AAddUser extends BaseFragmentActivity {

	private FrSearchUser mSearchUser = new FrSearchUser();

	@Override
	protected void setAll() {
		mSetFragments = new BaseFragment[] { mSearchUser, new FrMyContacts() };
		mSetPageTitle = "添加好友";
		mSetShowHeader = true;
		mSetTabTitle = new String[] { "搜索好友", "手机通讯录" };
	}

	@Override
	protected void initView() {

	}

	@Override
	public void tabClick(int pos) {
		// Tab 0 holds the search fragment, so its field gets the keyboard there and loses it on
		// any other tab.
		Utils.setKeyBoardShowHide(mSearchUser.mEdit.mEdit, pos == 0);
	}
}
