/*
 * Runs a three-page password reset inside a ViewFlipper: page 0 takes the mobile number and sends
 * a verification code, page 1 checks the entered code, and page 2 submits the new password. mStep
 * is the current page and indexes two handler arrays. btnNext posts to the current page's
 * validator in mHandlerStep, which calls pageNext only when its checks pass. pageNext and pagePrev
 * move mStep, flip the view and post to mHandlerInit to set which buttons show. mMobile, mCode and
 * the static BaseConf.regMobile carry input from earlier pages to later ones.
 */
package com.dalrirex.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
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
import com.dalrirex.tools.Msg;
import com.dalrirex.tools.Utils;

import java.util.HashMap;

/**
 * 重置密码<br>
 */
@SuppressLint("HandlerLeak")
public class AGetpass extends BaseActivity {

	private EditText mEditMobile, mEditCode, mEditPass;
	private Button mBtnNext, mBtnPrev, mBtnCode;
	private ViewFlipper mVf;
	/**
	 * Current page, 0 to 2; it indexes both handler arrays, so it must stay in that range while
	 * flipping.
	 */
	private int mStep = 0;
	/**
	 * One validator per page; posting to it rather than calling it means validation runs on a
	 * later pass of the main loop.
	 */
	private Handler[] mHandlerStep = new Handler[3];
	/**
	 * One button-visibility handler per page, posted after every flip.
	 */
	private Handler[] mHandlerInit = new Handler[3];
	private ModelVerifyCode mVerifyCode;
	private String mMobile, mCode;

	@Override
	protected void setLayout() {
		mLayoutid = R.layout.a_getpass;
		mPageTitle = "重置密码";
	}

	/**
	 * 初始化<br>
	 */
	@Override
	protected void initView() {
		_1_view();
		_2_listen();
		// Puts page 0 in its starting state, where only the send-code button shows.
		mHandlerInit[0].sendEmptyMessage(0);
	}

	/**
	 * 初始化<br>
	 */
	void _1_view() {
		mEditMobile = (EditText) findViewById(R.id.ed_mobile);
		mEditCode = (EditText) findViewById(R.id.ed_code);
		mEditPass = (EditText) findViewById(R.id.ed_pass);
		mBtnNext = (Button) findViewById(R.id.btn_next);
		mBtnPrev = (Button) findViewById(R.id.btn_prev);
		mBtnCode = (Button) findViewById(R.id.btn_code);
		mVf = (ViewFlipper) findViewById(R.id.vf);
		// Built with the "getpass" key and the send-code button; it sends the code in step 1,
		// compares it in step 2 and is passed the destroy in onDestroy.
		mVerifyCode = new ModelVerifyCode("getpass", mBtnCode);
	}

	/**
	 * 监听<br>
	 */
	void _2_listen() {
		aq.id(R.id.btn_page_back).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Step 1
		mHandlerStep[0] = new Handler() {
			public void handleMessage(android.os.Message msg) {
				// 获取输入
				mMobile = mEditMobile.getText().toString();
				// 检查手机号
				if (!Utils.checkMobile(mMobile)) {
					Msg.show("请输入正确的手机号！");
					mEditMobile.requestFocus();
				} else {
					// 记录手机号
					BaseConf.regMobile = mMobile;
					// 发送验证码
					mVerifyCode.send(mMobile, 60,
							new Handler() {
								// Runs when mVerifyCode.send reports back and moves to page 1.
								public void handleMessage(
										android.os.Message msg) {
									// 下一步
									pageNext();
									super.handleMessage(msg);
								};
							});
					super.handleMessage(msg);
				}
			};
		};
		// Step 2
		mHandlerStep[1] = new Handler() {
			public void handleMessage(android.os.Message msg) {
				// 获取输入
				mCode = mEditCode.getText().toString();
				// 检查手机号是否更换
				if (!BaseConf.regMobile.equals(mMobile)) {
					Msg.show("您的手机号已更换，请重新发送验证码！");
					mEditMobile.requestFocus();
				}
				// 检查验证码
				else if (!mVerifyCode.eq(mCode)) {
					Msg.show("验证码不匹配!");
				} else {
					pageNext();
					super.handleMessage(msg);
				}
			};
		};
		// Step 3
		mHandlerStep[2] = new Handler() {
			public void handleMessage(android.os.Message msg) {
				// 获取密码输入
				String pass = mEditPass.getText().toString();
				// 检查密码
				if (!Utils.checkPassword(pass)) {
					Msg.show("密码请限制在6-20位");
				} else {
					// 提交
					HashMap<String, Object> hm = new HashMap<String, Object>();
					// The mobile and code come from pages 0 and 1, so the request carries all
					// three inputs.
					hm.put("mobile", mMobile);
					hm.put("pass", pass);
					hm.put("code", mCode);
					// On reply, success is shown and the current user is logged out through
					// user.logout(act).
					MainService.getInstance().newTask(CodeUrl.USER_RESET_PASS, hm, new Handler() {
						public void handleMessage(android.os.Message msg) {
							Msg.show("密码重置成功！");
							user.logout(act);
							super.handleMessage(msg);
						};
					});
					super.handleMessage(msg);
				}
			};
		};
		// 控制按钮
		mHandlerInit[0] = new Handler() {
			// Page 0: only the send-code button.
			public void handleMessage(android.os.Message msg) {
				mBtnCode.setVisibility(View.VISIBLE);
				mBtnNext.setVisibility(View.GONE);
				mBtnPrev.setVisibility(View.GONE);
				super.handleMessage(msg);
			};
		};
		mHandlerInit[1] = new Handler() {
			// Page 1: Next and Prev replace the send-code button.
			public void handleMessage(android.os.Message msg) {
				mBtnCode.setVisibility(View.GONE);
				mBtnNext.setVisibility(View.VISIBLE);
				mBtnPrev.setVisibility(View.VISIBLE);
				super.handleMessage(msg);
			};
		};
		// Page 2's handler does nothing, so the buttons stay as page 1 set them.
		mHandlerInit[2] = new Handler();
	}

	/**
	 * btn_code and btn_next both run the current page's validator; the page decides which of them
	 * is visible.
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
		}
	}

	/**
	 * 
	 * 上一步<br>
	 * 
	 * 
	 */
	void btnPrev() {
		pagePrev();
	}

	/**
	 * 
	 * 下一步<br>
	 * 
	 * 
	 */
	void btnNext() {
		// The validator advances the page itself on success, so this call never flips on its own.
		mHandlerStep[mStep].sendEmptyMessage(0);
	}

	/**
	 * 上一屏<br>
	 */
	void pagePrev() {
		// Decrementing first lets mHandlerInit get the new index; for example, Prev on page 1 sets
		// mStep to 0 and brings the send-code button back.
		mStep--;
		mVf.setInAnimation(this, R.anim.in_from_left);
		mVf.setOutAnimation(this, R.anim.out_to_right);
		mVf.showPrevious();
		mHandlerInit[mStep].sendEmptyMessage(0);
	}

	/**
	 * 下一屏<br>
	 */
	void pageNext() {
		// Incrementing first lets mHandlerInit get the new index; for example, from page 0 mStep
		// becomes 1 and Next and Prev appear.
		mStep++;
		mVf.setInAnimation(this, R.anim.in_from_right);
		mVf.setOutAnimation(this, R.anim.out_to_left);
		mVf.showNext();
		mHandlerInit[mStep].sendEmptyMessage(0);
	}

	@Override
	protected void onDestroy() {
		// Passes the destroy to the verify-code model before the base class handles it.
		mVerifyCode.onDestroy();
		super.onDestroy();
	}

}
