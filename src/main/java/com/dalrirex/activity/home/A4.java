/*
 * Chat page that hosts three tabs through MyFr: recent chats, plus two FrListFavUser lists for
 * BaseConf.userid keyed "favusers" and "fans". The header list button opens AUserFavUsersAndFans.
 * On resume, the chat-history fragment's onResume runs, then CodeNotifyNum.setTalk().
 */
package com.dalrirex.activity.home;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.dalrirex.BaseConf;
import com.dalrirex.BaseFragment;
import com.dalrirex.R;
import com.dalrirex.activity.AUserFavUsersAndFans;
import com.dalrirex.code.CodeNotifyNum;
import com.dalrirex.fragment.FrListFavUser;
import com.dalrirex.fragment.FrListTalkHistory;
import com.dalrirex.view.MyFr;

/**
 * 底部菜单 虾聊页面
 * 
 * 最近聊天、我的关注、我的粉丝
 * 
 */
public class A4 extends BaseFragment implements
		View.OnClickListener {

	private FragmentActivity frAct;
	public FrListTalkHistory mFragmentsHistoryTalk;
	private MyFr fr;

	/**
	 * MyFr needs this FragmentActivity in initView. The title is set here because this class does
	 * not override setLayoutid.
	 */
	public A4(FragmentActivity act) {
		this.frAct = act;
		mPageTitle = "　虾聊";
	}

	@Override
	protected void initView() {
		this.mFragmentsHistoryTalk = new FrListTalkHistory();

		this.fr = new MyFr(frAct, v);
		this.fr.setFragments(new BaseFragment[] {
				this.mFragmentsHistoryTalk,
				new FrListFavUser("favusers", BaseConf.userid),
				new FrListFavUser("fans", BaseConf.userid) });
		this.fr.setTabTitle(new String[] { "最近聊天", "我的关注", "我的粉丝" });
		this.fr.setShowHeader(true);
		this.fr.init();

		aq.id(findViewById(R.id.btn_page_back)).gone();
		aq.id(findViewById(R.id.tv_page_title)).clicked(null);
		aq.id(findViewById(R.id.btn_page_list)).visible().clicked(this);
	}

	@Override
	public void onClick(View v) {
		Intent i = null;
		switch (v.getId()) {
		case R.id.btn_page_list:
			i = new Intent(act, AUserFavUsersAndFans.class);
			break;
		}
		if (i != null)
			startActivity(i);
	}

	@Override
	public void onResume() {
		// Guarded because the field is assigned only in initView.
		if (this.mFragmentsHistoryTalk != null)
			this.mFragmentsHistoryTalk.onResume();
		CodeNotifyNum.setTalk();
		super.onResume();
	}
}
