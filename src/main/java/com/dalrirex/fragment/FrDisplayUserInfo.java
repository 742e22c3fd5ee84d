/*
 * Shows every profile field of one member, whose id is passed in through the fragment arguments.
 * On each onResume the record is fetched through ModelUser.getRow, and setData copies its fields
 * into the labels, turning coded values such as sex, job and feeling into text through Utils. The
 * modify button is shown only on the logged-in member's own profile and opens AUserSet, and the
 * reload on return shows any edits.
 */
package com.dalrirex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.dalrirex.BaseConf;
import com.dalrirex.BaseFragment;
import com.dalrirex.R;
import com.dalrirex.activity.AUserSet;
import com.dalrirex.model.ModelUser;
import com.dalrirex.model.ModelWantAlreadyGo;
import com.dalrirex.tools.Utils;
import com.dalrirex.vo.VoUser;

public class FrDisplayUserInfo extends BaseFragment implements View.OnClickListener {
	private VoUser mVo;
	private ModelUser mUser;
	private int mUserid = 0;
	
	// 系统重建页面时用（转屏、进程恢复），虾友id从参数里取回
	public FrDisplayUserInfo() {
		mUser = new ModelUser();
	}

	/**
	 * Also puts the id into the arguments so that initView can read it back after the no-argument
	 * constructor recreates the page.
	 */
	public FrDisplayUserInfo(int userid) {
		mUserid = userid;
		mUser = new ModelUser();
		Bundle b = new Bundle();
		b.putInt("userid", userid);
		setArguments(b);
	}
	
	@Override
	public void setLayoutid() {
		mLayoutId = R.layout.fr_display_user_info;
		mPageTitle = "虾友资料";
	}

	@Override
	protected void initView() {
		// Needs arguments holding "userid", set by the one-argument constructor.
		mUserid = getArguments().getInt("userid");
		this._1_view();
		this._2_listen();
	}
	
	private void _1_view() {
		// The modify button is only made visible for the logged-in member's own id.
		if (mUserid == BaseConf.userid) {
			aq.id(this.findViewById(R.id.btn_page_modify)).visible();
		}
	}

	private void _2_listen() {
		aq.id(this.findViewById(R.id.btn_page_modify)).clicked(this);
	}

	private void _3_data() {
		ModelUser.getRow(mUserid, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				mVo = (VoUser)msg.obj;
				setData();
				super.handleMessage(msg);
			}
		});
	}
	
	/**
	 * Requires mVo to be loaded. The want-to-go and already-went lists are drawn into their
	 * containers by ModelWantAlreadyGo, with false passed for both.
	 */
	void setData() {
		mUser.setUserHeaderView(aq,v,mVo);
		//昵称
		aq.id(findViewById(R.id.tv_nickname)).text(mVo.nickname);
		//城市
		aq.id(findViewById(R.id.tv_city)).text(mVo.city1+" " + mVo.city2);
		//性别
		aq.id(findViewById(R.id.tv_sex)).text(Utils.getSexName(mVo.sex));
		//年龄
		aq.id(findViewById(R.id.tv_age)).text(mVo.age+"岁");
		//找朋友择偶
		aq.id(findViewById(R.id.tv_looking)).text(Utils.getLookingName(mVo.looking));
		//感情状态
		aq.id(findViewById(R.id.tv_con)).text(Utils.getConName(mVo.con));
		//QQ
		aq.id(findViewById(R.id.tv_qq)).text(mVo.qq);
		//邮箱
		aq.id(findViewById(R.id.tv_mail)).text(mVo.mail);
		//自我简介
		aq.id(findViewById(R.id.tv_content)).text(mVo.content);
		//感情值
		aq.id(findViewById(R.id.tv_feeling)).text(Utils.getFeelingName(mVo.feeling));
		//喜欢的
		aq.id(findViewById(R.id.tv_fav)).text(mVo.fav);
		//喜欢的电影
		aq.id(findViewById(R.id.tv_movie)).text(mVo.movie);
		//喜欢的音乐
		aq.id(findViewById(R.id.tv_music)).text(mVo.music);
		//毕业的学校
		aq.id(findViewById(R.id.tv_school)).text(mVo.school);
		//现公司
		aq.id(findViewById(R.id.tv_co)).text(mVo.co);
		//现职业
		aq.id(findViewById(R.id.tv_job)).text(Utils.getJobName(mVo.job));
		//想去地点
		new ModelWantAlreadyGo(act).setWantAlreadyGoByListHashmap(mVo.wantgo, (LinearLayout)findViewById(R.id.view_wantgo), false);
		//已去过的地点
		new ModelWantAlreadyGo(act).setWantAlreadyGoByListHashmap(mVo.alreadygo, (LinearLayout)findViewById(R.id.view_alreadygo), false);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.btn_page_modify:
			intent = new Intent(act, AUserSet.class);
			break;
		}
		if(intent != null) startActivity(intent);
	}

	@Override
	public void onResume() {
		// The data request starts before super.onResume, and its reply fills the views later
		// through the handler.
		this._3_data();
		super.onResume();
	}
}
