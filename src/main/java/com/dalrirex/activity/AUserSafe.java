/*
 * Shows the account-security page. Each time the page resumes, resume() calls _3_data, which
 * refills the password, mobile, question and safe-password labels and rebuilds a row of five
 * rating icons. Taps on the password or mobile rows open their editing screens for a result with
 * request code 33.
 */
package com.dalrirex.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import com.dalrirex.BaseActivity;
import com.dalrirex.BaseConf;
import com.dalrirex.R;
import com.dalrirex.tools.Utils;

public class AUserSafe extends BaseActivity implements OnClickListener {

	@Override
	protected void setLayout() {
		this.mLayoutid = R.layout.a_user_safe;
		this.mPageTitle = "帐号安全";
	}

	@Override
	protected void initView() {
		_1_view();
		_2_listen();
	}

	void _1_view(){
		
	}

	void _2_listen(){

	}

	void _3_data(){
		
		setTxt(R.id.tv_pass, "点击修改");
		// The username is shown after passing through Utils.getPassStr with arguments 4 and 5, not
		// as the raw value.
		setTxt(R.id.tv_mobile, Utils.getPassStr(BaseConf.vo_userinfo.username, 4, 5));
		
		setTxt(R.id.tv_question,"未设置").textColor(Color.RED);
		setTxt(R.id.tv_safe_pass,"未设置").textColor(Color.RED);
		
		// Level of the rating row: this many filled icons, with the rest of the five slots empty.
		int lv = 4;
		
		ViewGroup safe_lv = ( ViewGroup ) aq.id(R.id.view_safe_lv).getView();
		// Clearing is required because _3_data runs on every resume; without it a second resume
		// would leave ten icons.
		safe_lv.removeAllViews();
		for (int i = 0; i < lv; i++) {
			ImageView iv = new ImageView(this);
			iv.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
			iv.setBackgroundResource(R.drawable.travelnote_collected);
			safe_lv.addView(iv);
		}
		
		// The count is 5 minus lv, so the row always totals five: with lv = 4 there are four
		// collected icons and one uncollected.
		for (int i = 0; i < (5-lv); i++) {
			ImageView iv = new ImageView(this);
			iv.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
			iv.setBackgroundResource(R.drawable.travelnote_uncollected);
			safe_lv.addView(iv);
		}
	}
	
	@Override
	public void onClick(View v) {
		
		Intent i=null;
		
		switch (v.getId()) {
		
		case R.id.btn_pass:
			i = new Intent(act,AUserPass.class);break;
			
		case R.id.btn_mobile:
			i = new Intent(act,AUserMobile.class);break;
			
		default:break;
		}
		
		// The intent is null for any id other than the two buttons, so only those start an
		// activity.
		if(i!=null){
			startActivityForResult(i, 33);
			Utils.setOverridePendingTransition(this);
		}
	}

	@Override
	public void resume() {
		_3_data();
	}
}
