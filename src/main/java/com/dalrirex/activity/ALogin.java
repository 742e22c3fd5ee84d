/*
 * Checks a mobile number and password and logs in through ModelUser. A nonzero user id is stored
 * in BaseConf, the full user row is requested, and the screen finishes with result 10.
 * Registration (request 12) and password reset (request 13) open for result. A return from
 * registration either closes this screen, if a user is already logged in, or fills in the returned
 * mobile and password and logs in at once. The "reg" extra opens registration as soon as the
 * screen is created.
 */
package com.dalrirex.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import com.dalrirex.BaseActivity;
import com.dalrirex.BaseConf;
import com.dalrirex.R;
import com.dalrirex.model.ModelUser;
import com.dalrirex.tools.Msg;
import com.dalrirex.tools.Utils;
import com.dalrirex.vo.VoUser;

/**
 * 登录<br>
 */
@SuppressLint("HandlerLeak")
public class ALogin extends BaseActivity {

	EditText mEditMobile, mEditPassword;
	String mMobile, mPassword;

	@Override
	protected void setLayout() {
		mLayoutid = R.layout.a_login;
		mPageTitle = "登录";
	}

	/**
	 * 初始化<br>
	 */
	@Override
	protected void initView() {
		_1_view();
		_2_listen();
	}

	void _1_view() {
		// 判断是否注册
		boolean isReg = getIntent().getBooleanExtra("reg", false);
		// With reg=true, registration starts at once with request 12, so onActivityResult handles
		// its return as it does for the button.
		if (isReg) {
			// 去注册
			Intent intent = new Intent(this,AReg.class);
			startActivityForResult(intent, 12);
			Utils.setOverridePendingTransition(this);
		}
		mEditMobile = (EditText) findViewById(R.id.ed_mobile);
		mEditPassword = (EditText) findViewById(R.id.ed_password);
		Utils.focus(mEditMobile, true, true);
	}

	void _2_listen() {
	}

	public void click(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			login();
			break;
		case R.id.btn_reg:
			// 去注册
			Intent intent = new Intent(this,AReg.class);
			startActivityForResult(intent, 12);
			Utils.setOverridePendingTransition(this);
			break;
		case R.id.btn_getpass:
			// 获得密码
			Intent getpassIntent = new Intent(this,AGetpass.class);
			// Request 13 has no case in onActivityResult, so a returned result only reaches the
			// base class.
			startActivityForResult(getpassIntent, 13);
			
			Utils.setOverridePendingTransition(this);
			break;
		}
	}

	/**
	 * 登录<br>
	 */
	void login() {
		// 组装数据
		mMobile = mEditMobile.getText().toString();
		mPassword = mEditPassword.getText().toString();
		// 检查手机号
		if (!Utils.checkMobile(mMobile)) {
			Msg.show("请输入正确的手机号！");
			mEditMobile.requestFocus();
		}
		// 检查密码
		else if (mPassword.equals("")) {
			Msg.show("请输入登录密码！");
			mEditPassword.requestFocus();
		}
		// 提交
		else {
			Msg.loading("正在登录，请稍等..", true);
			new ModelUser().login(mMobile, mPassword, new Handler() {
				public void handleMessage(android.os.Message msg) {
					Msg.dismissLoading();
					// msg.obj is unboxed to an int, and 0 means failure; in that case only the
					// loading dialog closes, since it was dismissed above.
					int userid = (Integer) msg.obj;
					if (userid != 0) {
						Msg.show("欢迎您，登录成功！");
						// 保存用户
						BaseConf.userid = userid;
						// The user row is requested here, and finish() runs right after without
						// waiting for this handler.
						ModelUser.getRow(userid, new Handler() {
							public void handleMessage(android.os.Message m) {
								new ModelUser().login((VoUser) m.obj, ALogin.this);
							}
						});
						// Back press sets the same result 10, so the caller sees 10 whether or not
						// login succeeded.
						setResult(10);
						finish();
						super.handleMessage(msg);
					}
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent i) {
		// A result with no data intent is ignored entirely, including the super call.
		if (i != null) {
			switch (requestCode) {
			// 注册
			case 12:
				// If registration already left a user logged in, this screen just closes.
				if (ModelUser.isLogin()) {
					// 如果登录成功
					finish();
					break;
				}
				// 设置账号密码
				mEditMobile.setText(i.getStringExtra("mobile"));
				mEditPassword.setText(i.getStringExtra("pass"));
				login();
			default:
				break;
			}

			super.onActivityResult(requestCode, resultCode, i);
		}
	}

	@Override
	public void onBackPressed() {
		setResult(10);
		super.onBackPressed();
	}

}
