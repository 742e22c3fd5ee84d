/*
 * Shows a fixed invitation message and a numbered list of the phone numbers passed in through the
 * intent. After the user confirms a dialog, it hands the numbers and message to
 * BaseApplication.sendSms and closes. initView reads the intent extras and finishes at once when
 * there are no numbers. A MySms object is started in initView and released in onDestroy.
 */
package com.dalrirex.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.dalrirex.BaseActivity;
import com.dalrirex.BaseApplication;
import com.dalrirex.BaseConf;
import com.dalrirex.R;
import com.dalrirex.dialog.MyAlertDialog;
import com.dalrirex.tools.Msg;
import com.dalrirex.tools.MySms;

import java.text.DecimalFormat;

public class ASendSms extends BaseActivity implements View.OnClickListener {

	private String mTip = "重要提示：\n1、该邀请短信是通过您的手机进行发送，一般为0.1元一条\n2、发送短信所支付的话费由本平台支付，将在24小时内以话费形式返到本手机号！\n3、同一手机发送短信间隔时间为12小时";
	private MySms mMySms;
	private String[] mobiles;
	private String[] nicknames;
	private String mMsg="";
	@Override
	protected void setLayout() {
		mLayoutid = R.layout.a_send_sms;
		mPageTitle="发送邀请短信";
	}

	@Override
	protected void initView() {
		// This is created before the empty-number check, so onDestroy still has an object to
		// release after the early finish.
		mMySms = new MySms(act).start();
		
		Intent intent=getIntent();
		mobiles=intent.getStringArrayExtra("mobiles");
		nicknames=intent.getStringArrayExtra("nicknames");
		mMsg=intent.getStringExtra("content");
		
		if (mobiles == null || mobiles.length == 0) {
			Msg.show("缺少发送对象");
			finish();
			return;
		}
		
		_1_view();
		_2_data();
	}

	private void _1_view() {
		aq.id(R.id.tv_tip).text(mTip);
		// The text comes from the "content" extra. The field is disabled, so the user cannot edit
		// what gets sent.
		aq.id(R.id.ed).text(mMsg).enabled(false);
		aq.id(R.id.btn_send).clicked(this);
	}
	
	private void _2_data(){
		// The pattern pads each index to four digits, so index 0 shows as 0000 and index 12 as
		// 0012.
		DecimalFormat df=new DecimalFormat("0000");
		
		String sendto = "将要发送 "+mobiles.length+" 个电话";
		for(int i=0;i<mobiles.length;i++){
			// Entries are joined with "|||", which is turned into newlines below. A nickname is
			// appended only when the nicknames array is long enough to reach this index.
			sendto += "|||" + df.format(i)+"、[" + mobiles[i] + "] ";
			if(nicknames!=null&&nicknames.length>i){
				sendto += nicknames[i];
			}
		}
		if (!sendto.equals("")) {
			sendto = sendto.replace("|||", "\n");
		}
		aq.id(R.id.tv_sendto).text(sendto);
		// Clears the shared BaseConf.mListHashmap once the recipient list has been rendered.
		BaseConf.mListHashmap.clear();
	}
	
	
	private void send(){
		new MyAlertDialog(act).showComfirm("确认发送吗？", mTip+"\n\n确定发送"+mobiles.length+"条短信吗？", new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				
				// The same mMsg shown in the disabled field goes to every number in mobiles.
				BaseApplication.sendSms(mobiles, mMsg);
				
				Msg.show("短信已在后台进行发送!");
				ASendSms.this.finish();
				super.handleMessage(msg);
			}
		});
	}

	
	@Override
	protected void onDestroy() {
		mMySms.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		send();
	}
}
