package com.dalrirex;

import android.os.Handler;
import android.os.Message;

import com.baidu.frontia.FrontiaApplication;
import com.baidu.mapapi.SDKInitializer;
import com.dalrirex.baidu.MyLocation;
import com.dalrirex.code.CodeEmote;
import com.dalrirex.tools.MyNotify;
import com.dalrirex.tools.MySms;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @title:第一个被产生的类
 */
public class BaseApplication extends  FrontiaApplication{
	/**
	 * 位置
	 */ 
	private static MyLocation mLocation;
	/**
	 * 短信task
	 */
	private static MySms mSms;
	/**
	 * 短信通知 
	 */
	private static MyNotify  mSmsMyNotify;
	/**
	 * Shared send queue; mSmsCurPos -1 means nothing from the queue has been sent yet.
	 */
	private static List<HashMap<String, String>> mSmsSendMobile = new ArrayList<HashMap<String,String>>();
	private static boolean                       mSmsIsSend = false;
	private static int    					   mSmsNotifyType = 2;
	private static int mSmsCurPos = -1;

	@Override  
	public void onCreate() {  
		super.onCreate();  

		SDKInitializer.initialize(this);

		android.os.Handler handle = new android.os.Handler();
		// init runs 500 ms after start. Until then mSms, mSmsMyNotify and mLocation are null, so
		// sendSms and startLocation need it to have run.
		handle.postDelayed(new Runnable() {
			@Override
			public void run() {
				init();
			}
		}, 500);
	}



	private void init(){
		mSms = new MySms(getApplicationContext());
		mSmsMyNotify = new MyNotify(getApplicationContext());
		mSmsMyNotify .setClickHide();
		mSmsMyNotify .setNoClear();

		initEditorFace();

		//需要紧随此设置
		mLocation = new MyLocation(getApplicationContext());
		// Location is requested again every 60000 ms (one minute) for as long as the process
		// lives.
		startLocationLoop(1000*60);
	}


	void initEditorFace(){
		List<String> al = null;
		// Only set 0 is built: names [emoji_0_0] to [emoji_0_115], 116 entries. The same list goes
		// into both emoticons and emoticons_emoji.
		for (int k = 0; k < 1; k++) {
			al = new ArrayList<String>();
			for (int i = 0; i < 116; i++) {
				String name = "[emoji_"+k+"_"+i+"]";
				int id = this.getResources().getIdentifier("emoji_"+k+"_"+i, "drawable", this.getPackageName());
				al.add(name);
				CodeEmote.emoticonsId.put(name, id);
			}
			CodeEmote.emoticons.add(al);
			CodeEmote.emoticons_emoji.add(al);
		}
	}


	/**
	 * 
	 * @description:发送短信
	 * @return void
	 */
	public static void sendSms(String[] mobileNumber,String content){
		for (int i = 0; i < mobileNumber.length; i++) {
			HashMap<String, String> hm = new HashMap<String, String>();
			hm.put("mobile", mobileNumber[i]);
			hm.put("content", content);
			mSmsSendMobile.add(hm);
		}

		// A send already running picks up the new numbers, because each step checks the current
		// list size.
		if(!mSmsIsSend){
			sendSmsLoop();
		}
	}

	private static  void sendSmsLoop(){

		// With 3 numbers mCurPos steps 0, 1, 2. On the next callback 2+1 >= 3, so the queue is
		// cleared and reset to -1.
		if(mSmsCurPos + 1 >= mSmsSendMobile.size() ){
			mSmsMyNotify.setContent("短信发送完成", "", "短信发送完成").show(mSmsNotifyType).hide(mSmsNotifyType);

			mSmsIsSend = false;
			mSmsSendMobile.clear();
			mSmsCurPos = -1;
		}else{
			mSmsCurPos++;

			mSmsIsSend = true;
			HashMap<String, String> hm = mSmsSendMobile.get(mSmsCurPos);

			String mobile = hm.get("mobile").toString();
			String content= hm.get("content").toString();
			// For example "…[2/3]" while the second of three is sent.
			String notifyMsg="短信发送中.."+mobile+"["+(mSmsCurPos+1)+"/"+mSmsSendMobile.size()+"]";
			mSmsMyNotify.setContent(notifyMsg, notifyMsg, content)
			.show( mSmsNotifyType);

			//需要指定回调,否则无法递归
			mSms.start();
			// Each callback from mSms sends the next queued message, so one send finishes before
			// the next starts.
			mSms.send(new String[]{mobile}, content, new Handler(){  
				@Override
				public void handleMessage(Message msg) {
					sendSmsLoop();
					super.handleMessage(msg);
				} 
			});
		}
	}
	
	public static  void startLocation(){
		startLocation(0,null);
	}
	public static  void startLocation(Handler handler){
		startLocation(0,handler);
	}
	public static  void startLocation(int delayMillis,final Handler handler){
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mLocation.start(handler);
			}
		}, delayMillis);
	}

	private static  void startLocationLoop(final int delayMillis){
		mLocation.start();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startLocationLoop(delayMillis);
			}
		}, delayMillis);
	}

	
	
}
