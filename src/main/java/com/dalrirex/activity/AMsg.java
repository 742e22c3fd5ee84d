/*
 * Shows the user's messages in two tabs, unread then history, backed by FrListMsg(1) and
 * FrListMsg(0). initView adds nothing to the base screen.
 */
package com.dalrirex.activity;

import com.dalrirex.BaseFragment;
import com.dalrirex.BaseFragmentActivity;
import com.dalrirex.fragment.FrListMsg;

/**
 * 我的消息列表<br>
 */
public class AMsg extends BaseFragmentActivity {

	/**
	 * 设置所有功能<br>
	 */
	@Override
	protected void setAll() {
		mSetFragments = new BaseFragment[] { new FrListMsg(1), new FrListMsg(0) };
		mSetPageTitle = "我的消息";
		mSetShowHeader = true;
		mSetTabTitle = new String[] { "未读消息", "历史消息" };
	}

	/**
	 * 初始化<br>
	 */
	@Override
	protected void initView() {
	}

}
