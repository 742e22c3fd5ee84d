/*
 * Drives a send-verification-code button. send asks the server to text a code, and a non-empty
 * reply starts a one-second countdown that keeps the button disabled until it reaches zero. The
 * code and the remaining seconds are stored per type through Utils, so a new instance built with
 * the same type resumes an unfinished countdown. Ticks come from a Timer thread but are handled by
 * myTimerHandle, so button updates run on that handler's looper thread.
 */
package com.dalrirex.model;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;

import com.dalrirex.code.CodeUrl;
import com.dalrirex.service.MainService;
import com.dalrirex.tools.Utils;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class ModelVerifyCode {
	private String mType;
	private String mCode;
	private Button mBtn;
	private int mTimeout=0;
	private Timer mTimer;
	private TimerTask mTask;
	/**
	 * Each message is one tick, and the count is saved after every tick so a recreated screen
	 * resumes from the last second shown.
	 */
	private Handler myTimerHandle= new Handler(){
          public void handleMessage(Message msg) {
              mTimeout--;
              try {
            	  // With a timeout of 60, the first tick fires at once and shows (59), and the
            	  // sixtieth tick re-enables the button.
            	  if(mTimeout<=0){
	            	  mTimeout=0;
	            	  mBtn.setText("免费发送手机验证码");
	            	  mBtn.setEnabled(true);
	            	  mTimer.cancel();
	              }else{
	            	  mBtn.setText("免费发送手机验证码 ("+mTimeout+")");
	            	  mBtn.setEnabled(false);
	              }
              }catch (Exception e) {
				e.printStackTrace();
              }
              saveTimeout();
              super.handleMessage(msg);
          }
    };
    public ModelVerifyCode(String type,Button btn) {
		mType= type;
		mBtn = btn;
		getTimeout();
		getCode();
		// Only a countdown left running by an earlier instance is restarted here.
		if(mTimeout!=0)timerStart();
	}
	
	public void send(String mobile,int timeout,final Handler onSendOk) {
		mTimeout = timeout;
		mBtn.setText("正在发送验证码，请稍等..");
		mBtn.setEnabled(false);
		HashMap<String, Object> params;
		params = new HashMap<String, Object>();
		params.put("mobile", mobile);
		params.put("type", mType);
		MainService.getInstance().newTask(CodeUrl.USER_VERIFY_CODE, params,new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// 服务器只答是否已发出（"ok" 或 ""）：验证码只在短信里，注册、重置密码、换手机号时随请求交服务器核对
				mCode = msg.obj.toString();
				// An empty reply means nothing was sent, so the button is re-enabled without a
				// countdown.
				if(mCode.equals("")){
					mBtn.setText("免费发送手机验证码");
					mBtn.setEnabled(true);
				}else{
					saveCode();
					timerStart();
					Message m=new Message();
					m.obj = msg.obj;
					onSendOk.sendMessage(m);
				}
			}
		});
	}
	// 已发出、已填写；对不对由服务器核对
	public boolean eq(String code) {
		return !code.equals("") && !mCode.equals("");
	}

	private void saveCode(){
		Utils.setValue("verifyCode",mType, mCode);
	}
	private void getCode(){
		mCode = Utils.getValue("verifyCode",mType);
	}
	private void saveTimeout(){
		Utils.setValue("verifyCodeTimeout",mType, String.valueOf(mTimeout));
	}
	private void getTimeout(){
		mTimeout = Integer.valueOf(Utils.getValue("verifyCodeTimeout",mType,"0"));
	}
	private void timerStart(){
		// Cancelling first keeps a repeated send from running two timers that would each decrement
		// the count.
		if(mTimer!=null)mTimer.cancel();
		mTask = new TimerTask() {
			@Override
			public void run() {
				Message msg = myTimerHandle.obtainMessage();
				myTimerHandle.sendMessage(msg);
			}
		};
		mTimer = new Timer();
		mTimer.schedule(mTask, 0, 1000);
	}
	public void onDestroy(){
		if(mTimer!=null)mTimer.cancel();
	}
}
