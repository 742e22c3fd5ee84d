/*
 * Bottom-menu page offering six entry buttons, each of which opens an activity. The two "go"
 * buttons open the same activity and differ only by a typeid extra. A badge is attached to the
 * message button, and the badge is released when the fragment is destroyed.
 */
package com.dalrirex.activity.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;

import com.dalrirex.BaseFragment;
import com.dalrirex.R;
import com.dalrirex.activity.AAddUser;
import com.dalrirex.activity.AInvite;
import com.dalrirex.activity.AMsg;
import com.dalrirex.activity.AShare;
import com.dalrirex.activity.AWantAlreadyGo;
import com.dalrirex.code.CodeNotifyNum;
import com.dalrirex.view.MyBadge;

/**
 * 底部菜单 虾找页面
 * 
 * 包括：分享、邀请、消息、添加好友、想去、去过
 * 
 */
@SuppressLint("HandlerLeak")
public class A2 extends BaseFragment implements
		View.OnClickListener {

	private View mBtnShare;
	private View mBtnInvite;
	private View mBtnMsg;
	private View mBtnAddUser;
	private View mBtnWantGo;
	private View mBtnAlreadyGo;
	public MyBadge mBadge;

	@Override
	public void setLayoutid() {
		mLayoutId = R.layout.a_2;
		mPageTitle = "　虾找";
		// An empty array means this page asks for no header buttons.
		mShowBtn = new int[] {};
	}

	@Override
	public void initView() {
		_1_initView();
		_2_initListen();
	}

	private void _1_initView() {
		aq.id(findViewById(R.id.btn_page_back)).gone();
		aq.id(findViewById(R.id.tv_page_title)).clicked(null);
		
		this.mBtnShare = v.findViewById(R.id.btn_share);
		this.mBtnInvite = v.findViewById(R.id.btn_invite);
		this.mBtnMsg = v.findViewById(R.id.btn_msg);
		this.mBtnAddUser = v.findViewById(R.id.btn_addUser);
		this.mBtnWantGo = v.findViewById(R.id.btn_wantgo);
		this.mBtnAlreadyGo = v.findViewById(R.id.btn_alreadygo);

		// mBadge is public and assigned before CodeNotifyNum.setMsg() runs.
		this.mBadge = new MyBadge(act, mBtnMsg, 1, 1, "0 30 100 0");
		CodeNotifyNum.setMsg();
	}

	private void _2_initListen() {
		this.mBtnShare.setOnClickListener(this);
		this.mBtnInvite.setOnClickListener(this);
		this.mBtnMsg.setOnClickListener(this);
		this.mBtnAddUser.setOnClickListener(this);
		this.mBtnWantGo.setOnClickListener(this);
		this.mBtnAlreadyGo.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.btn_share:
			intent = new Intent(act, AShare.class);
			break;
		case R.id.btn_invite:
			intent = new Intent(act, AInvite.class);
			break;
		case R.id.btn_wantgo:
			intent = new Intent(act, AWantAlreadyGo.class);
			// AWantAlreadyGo gets typeid 0 for "want to go" and 1 for "already went", as set in
			// the alreadygo branch below.
			intent.putExtra("typeid", 0);
			break;
		case R.id.btn_alreadygo:
			intent = new Intent(act, AWantAlreadyGo.class);
			intent.putExtra("typeid", 1);
			break;
		case R.id.btn_addUser:
			intent = new Intent(act, AAddUser.class);
			break;
		case R.id.btn_msg:
			intent = new Intent(act, AMsg.class);
			break;
		}
		if (intent != null)
			startActivity(intent);
	}
	
	@Override
	public void onDestroy() {
		// The badge is released before the superclass teardown, using the method name exactly as
		// MyBadge spells it.
		this.mBadge.onDestory();
		super.onDestroy();
	}
}
