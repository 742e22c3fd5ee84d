/*
 * Walks the user through changing the bound mobile number in four pages of a ViewFlipper. mStep is
 * both the page index and the index into mHandlerStep (the check for the current page) and
 * mHandlerInit (which buttons that page shows). Step 0 checks the old number and sends it a code;
 * the SMS receiver fills that code in. Step 1 checks the code, step 2 checks the new number and
 * sends it a code, and step 3 checks that code and submits the change. On an "ok" reply the stored
 * username becomes the new number and the page closes.
 */
package com.dalrirex.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ViewFlipper;

import com.dalrirex.BaseActivity;
import com.dalrirex.BaseConf;
import com.dalrirex.R;
import com.dalrirex.code.CodeUrl;
import com.dalrirex.model.ModelVerifyCode;
import com.dalrirex.service.MainService;
import com.dalrirex.service.SmsReciver;
import com.dalrirex.tools.Msg;
import com.dalrirex.tools.Utils;

@SuppressLint("HandlerLeak")
public class AUserMobile extends BaseActivity {

	@Override
	protected void setLayout() {
		mLayoutid = R.layout.a_user_mobile;
		mPageTitle = "手机换绑";
	}

	@Override
	protected void initView() {
		mSms = new SmsReciver();
		_1_view();
		_2_listen();
		// Step 0 starts with only the code button visible; the receiver must exist before step 0
		// starts it.
		mHandlerInit[0].sendEmptyMessage(0);
	}

	private EditText mEditMobile, mEditCode, mEditNewMobile, mEditNewCode;
	private Button mBtnPrev, mBtnNext, mBtnCode, mBtnNewCode;
	private SmsReciver mSms;
	private ViewFlipper mVf;

	void _1_view() {
		mEditMobile = (EditText) findViewById(R.id.ed_mobile);
		mEditCode = (EditText) findViewById(R.id.ed_code);
		mEditNewMobile = (EditText) findViewById(R.id.ed_newMobile);
		mEditNewCode = (EditText) findViewById(R.id.ed_newCode);

		mBtnNext = (Button) findViewById(R.id.btn_next);
		mBtnPrev = (Button) findViewById(R.id.btn_prev);
		mBtnCode = (Button) findViewById(R.id.btn_code);
		mBtnNewCode = (Button) findViewById(R.id.btn_newCode);

		mVf = (ViewFlipper) findViewById(R.id.vf);
		// Two separate code models are used, so the old-number code stays stored for the final
		// request as oldcode.
		mVerifyCode = new ModelVerifyCode("changeMobileOld", mBtnCode);
		mNewVerifyCode = new ModelVerifyCode("changeMobileNew", mBtnNewCode);
	}

	/**
	 * Ranges from 0 to 3 and must stay within both handler arrays of length 4.
	 */
	private int mStep = 0;
	private Handler[] mHandlerStep = new Handler[4];
	private Handler[] mHandlerInit = new Handler[4];
	private ModelVerifyCode mVerifyCode;
	private ModelVerifyCode mNewVerifyCode;

	void _2_listen() {
		mHandlerStep[0] = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				mMobile = mEditMobile.getText().toString();
				// The old number must match the logged-in username exactly before any code is
				// sent.
				if (!mMobile.equals(BaseConf.vo_userinfo.username)) {
					Msg.show("原手机号不匹配！");
					mEditMobile.requestFocus();
				} else {
					mVerifyCode.send(mMobile, 60, new Handler() {
						public void handleMessage(android.os.Message msg) {
							// The SMS receiver starts only after the old-number code was sent, and
							// it writes the received code into mEditCode through
							// mHandlerVerifyCode.
							mSms.start(act, mHandlerVerifyCode);
							pageNext();
							super.handleMessage(msg);
						}
					});
					super.handleMessage(msg);
				}
			}
		};
		mHandlerStep[1] = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				mCode = mEditCode.getText().toString();
				// Codes are compared locally by the model, with no server call at this step.
				if (!mVerifyCode.eq(mCode)) {
					Msg.show("验证码不匹配!");
				} else {
					pageNext();
					super.handleMessage(msg);
				}
			}
		};
		mHandlerStep[2] = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				mNewMobile = mEditNewMobile.getText().toString();
				// Only the format of the new number is checked; a code is sent to it only when the
				// check passes.
				if (!Utils.checkMobile(mNewMobile)) {
					Msg.show("新手机号格式不正确！");
					mEditNewMobile.requestFocus();
				} else {
					mNewVerifyCode.send(mNewMobile, 60, new Handler() {
						public void handleMessage(android.os.Message msg) {
							pageNext();
							super.handleMessage(msg);
						}
					});
					super.handleMessage(msg);
				}
			}
		};
		mHandlerStep[3] = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				mNewCode = mEditNewCode.getText().toString();
				if (!mNewVerifyCode.eq(mNewCode)) {
					Msg.show("验证码不匹配!");
				} else {
					Msg.loading("正在提交请求，请稍等..");
					// Sends the new number, its code and the old number's code under the keys
					// listed, and waits under a loading dialog.
					MainService.getInstance().newTask(CodeUrl.USER_MODIFY_MOBILE, Utils.getHashMap("mobile,code,oldcode", mNewMobile, mNewCode, mCode), new Handler() {
						public void handleMessage(android.os.Message msg) {
							Msg.dismissLoading();
							// The loading dialog is dismissed first; on any reply but "ok" the
							// page stays on step 3.
							if (msg.obj.toString().equals("ok")) {
								Msg.show("手机更换成功！");
								BaseConf.vo_userinfo.username = mNewMobile;
								finish();
							}
							super.handleMessage(msg);
						}
					});
					super.handleMessage(msg);
				}
			}
		};
		// Pages 0 and 2 show only their send-code button, and pages 1 and 3 show prev and next, so
		// prev is only reachable after a code was sent.
		mHandlerInit[0] = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				mBtnCode.setVisibility(View.VISIBLE);
				mBtnNewCode.setVisibility(View.GONE);
				mBtnNext.setVisibility(View.GONE);
				mBtnPrev.setVisibility(View.GONE);
				super.handleMessage(msg);
			}
		};
		mHandlerInit[1] = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				mBtnCode.setVisibility(View.GONE);
				mBtnNewCode.setVisibility(View.GONE);
				mBtnNext.setVisibility(View.VISIBLE);
				mBtnPrev.setVisibility(View.VISIBLE);
				super.handleMessage(msg);
			}
		};
		mHandlerInit[2] = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				mBtnCode.setVisibility(View.GONE);
				mBtnNewCode.setVisibility(View.VISIBLE);
				mBtnNext.setVisibility(View.GONE);
				mBtnPrev.setVisibility(View.GONE);
				super.handleMessage(msg);
			}
		};
		mHandlerInit[3] = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				mBtnNewCode.setVisibility(View.GONE);
				mBtnCode.setVisibility(View.GONE);
				mBtnNext.setVisibility(View.VISIBLE);
				mBtnPrev.setVisibility(View.VISIBLE);
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * All three forward buttons call btnNext, and mStep alone decides which check runs.
	 */
	public void click(View v) {
		switch (v.getId()) {

		case R.id.btn_prev:
			btnPrev();
			break;
		case R.id.btn_next:
			btnNext();
			break;
		case R.id.btn_code:
			btnNext();
			break;
		case R.id.btn_newCode:
			btnNext();
			break;
		default:
			break;
		}
	}

	void btnPrev() {
		pagePrev();
	}

	void btnNext() {
		// Runs the check for the current page; a passing check advances the page through pageNext.
		mHandlerStep[mStep].sendEmptyMessage(0);
	}

	void pagePrev() {
		// The step is changed before the init handler is picked, e.g. prev from step 3 goes to 2
		// and shows the new-code button again.
		mStep--;
		mVf.setInAnimation(this, R.anim.in_from_left);
		mVf.setOutAnimation(this, R.anim.out_to_right);
		mVf.showPrevious();
		mHandlerInit[mStep].sendEmptyMessage(0);
	}

	void pageNext() {
		mStep++;
		mVf.setInAnimation(this, R.anim.in_from_right);
		mVf.setOutAnimation(this, R.anim.out_to_left);
		mVf.showNext();
		mHandlerInit[mStep].sendEmptyMessage(0);
	}

	/**
	 * Receives the code read from the SMS and puts it in the old-number code field.
	 */
	private Handler mHandlerVerifyCode = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String verifyCode = msg.obj.toString();
			mEditCode.setText(verifyCode);
		}
	};

	private String mMobile;
	private String mCode;
	private String mNewMobile;
	private String mNewCode;

	@Override
	protected void onDestroy() {
		// Stops the SMS receiver and both code models before the activity goes away.
		mSms.stop();
		mVerifyCode.onDestroy();
		mNewVerifyCode.onDestroy();
		super.onDestroy();
	}

}
