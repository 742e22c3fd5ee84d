/*
 * Runs a two-page sign-up form held in a ViewFlipper. mStep picks the current page:
 * mHandlerStep[mStep] validates that page, and mHandlerInit[mStep] relabels the Next button after
 * a flip. Page 0 checks the mobile number and SMS code. Page 1 checks nickname, password and
 * birthday, optionally uploads the avatar, then doReg posts USER_REG and mHandlerRegOver routes
 * the server reply. Requesting a code starts SmsReciver, which fills the code field through
 * mHandlerSms. The photo picker result goes through the cropper before it becomes the avatar path.
 */
package com.dalrirex.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.dalrirex.BaseActivity;
import com.dalrirex.BaseConf;
import com.dalrirex.R;
import com.dalrirex.code.CodeUrl;
import com.dalrirex.dialog.MyDateView;
import com.dalrirex.dialog.MyLoading;
import com.dalrirex.model.ModelVerifyCode;
import com.dalrirex.service.MainService;
import com.dalrirex.service.SmsReciver;
import com.dalrirex.tools.Msg;
import com.dalrirex.tools.MyImage;
import com.dalrirex.tools.MyQiniu;
import com.dalrirex.tools.Utils;

public class AReg extends BaseActivity implements View.OnClickListener {
	/**
	 * Current page, 0 or 1; it indexes both two-entry handler arrays, so it must never leave that
	 * range.
	 */
	private int mStep = 0;
	private EditText mEditMobile;
	private EditText mEditCode;
	private EditText mEditPass;
	private Button mBtnCode;
	private Button mBtnNext;
	private ViewFlipper mVf;
	private Handler[] mHandlerStep = new Handler[2];
	private Handler[] mHandlerInit = new Handler[2];
	private String mMobile;
	private String mCode;
	private ModelVerifyCode mVerifyCode;
	/**
	 * Empty means no avatar chosen; otherwise the cropped local path, then the thumbnail path, and
	 * finally the URL returned by the upload.
	 */
	private String mUserface = "";
	private SmsReciver mSms;
	private MyLoading loading;

	@Override
	protected void setLayout() {
		mLayoutid = R.layout.a_reg;
		mPageTitle = "注册";
	}
	@Override
	protected void initView() {
		mSms = new SmsReciver();
		_1_view();
		_2_listen();
		// mStep is still 0 here, so the button gets the page-0 label.
		mHandlerInit[0].sendEmptyMessage(0);
	}

	void _1_view() {
		loading = new MyLoading(act);
		mEditMobile = (EditText) findViewById(R.id.ed_mobile);
		mEditCode = (EditText) findViewById(R.id.ed_code);
		mEditPass = (EditText) findViewById(R.id.ed_pass);
		mBtnNext = (Button) findViewById(R.id.btn_next);
		mBtnCode = (Button) findViewById(R.id.btn_code);
		mVf = (ViewFlipper) findViewById(R.id.vf);
		mVerifyCode = new ModelVerifyCode("reg", mBtnCode);
		// Prefilled with the number saved when a code was last requested in onClick.
		mEditMobile.setText(BaseConf.regMobile);
		// Stays disabled until the code-send callback in onClick enables it.
		mBtnNext.setEnabled(false);
		aq.id(R.id.rg_man).checked(true);
	}

	void _2_listen() {
		mHandlerStep[0] = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				mMobile = mEditMobile.getText().toString();
				mCode = mEditCode.getText().toString();
				// Mobile is checked before the code, and both are stored in fields; doReg sends
				// this validated mCode, not whatever the field holds later.
				if (!Utils.checkMobile(mMobile)) {
					Utils.focus(mEditMobile, true, true);
					Msg.show("请输入正确的手机号！");
					mEditMobile.requestFocus();
				} else if (!mVerifyCode.eq(mCode)) {
					Utils.focus(mEditCode, true, true);
					Msg.show("手机验证码不匹配!");
				} else {
					pageNext();
					super.handleMessage(msg);
				}
			}
		};
		mHandlerStep[1] = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String pass = mEditPass.getText().toString();
				String nickname = getTxt(R.id.ed_nickname);
				String birthday = getTxt(R.id.tv_birthday);
				if(!com.dalrirex.tools.Utils.checkNickname(nickname)){
					com.dalrirex.tools.Utils.focus(aq.id(R.id.ed_nickname).getEditText(), true, true);
					com.dalrirex.tools.Msg.show("请填写昵称(2-10个字符)");
				}else if(!com.dalrirex.tools.Utils.checkPassword(pass)){
					com.dalrirex.tools.Utils.focus(mEditPass, true, true);
					com.dalrirex.tools.Msg.show("密码请限制在6-20位");
				}else if(birthday.equals("点击选择")){
					Msg.show("请选择出生日期");
					new MyDateView(act).setView((TextView) findViewById(R.id.tv_birthday)).showDate("1980-01-01");
				}else if (!mUserface.equals("")) {
					// upload the avatar first, then register with its returned url
					mUserface = new MyImage().setThumb(mUserface,500,500,50);
					loading.show("正在上传头像，请稍等", true);
					// The callback swaps the local path for the uploaded URL in re[0] before
					// doReg, so the "pic" field carries the URL.
					MyQiniu.getInstance(act,"userface").upload(mUserface,"", loading, new Handler() {
						@Override
						public void handleMessage(Message msg) {
							String[] re = (String[]) msg.obj;
							mUserface = re[0];
							doReg();
							super.handleMessage(msg);
						}});
					super.handleMessage(msg);
				} else {
					doReg();
				}

			}
		};
		mHandlerInit[0] = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				mBtnNext.setText("下一步");
				super.handleMessage(msg);
			}
		};
		mHandlerInit[1] = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				mBtnNext.setText("完成注册");
				super.handleMessage(msg);
			}
		};
	}
	private void doReg(){
		String mobile = mEditMobile.getText().toString();
		String pass = mEditPass.getText().toString();
		String nickname = getTxt(R.id.ed_nickname);
		// Sex is sent as "1" when rg_man is checked, otherwise "2".
		String s = aq.id(R.id.rg_man).isChecked() ? "1" : "2";
		String city = BaseConf.vo_map.city2;
		String birthday = getTxt(R.id.tv_birthday);
		loading.show("正在保存数据，请稍等..", true);
		// The comma-separated keys pair with the following values by position, so reordering one
		// list requires reordering the other.
		MainService.getInstance().newTask(CodeUrl.USER_REG,
				Utils.getHashMap("mobile,nickname,sex,pic,city,birthday,password,code", mobile, nickname, s, mUserface, city,birthday, pass, mCode),
				mHandlerRegOver);
	}
	private Handler mHandlerRegOver = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			loading.dismiss();
			// Reply "nickname" keeps the user on page 1, "mobile" flips back to page 0, "ok"
			// returns the credentials and closes, and any other value only hides the loading
			// dialog.
			if(msg.obj.toString().equals("nickname")){
				Utils.focus(aq.id(R.id.ed_nickname).getEditText(),true, true);
				Msg.show("该昵称已被注册，您就换一个吧！");
			}else if(msg.obj.toString().equals("mobile")){
				Msg.show("该手机号已被注册，您就换一个吧！");
				pagePrev();
			}else{
				if(msg.obj.toString().equals("ok")){
					Msg.show("注册成功！");
					// Result code 10 hands the mobile and password back to the caller.
					setResult(10, new Intent().putExtra("mobile", mEditMobile.getText().toString()).putExtra("pass", mEditPass.getText().toString()));
					finish();
				}
				super.handleMessage(msg);
			}
		}
	};
	private Handler mHandlerSms = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The SMS receiver delivers the code text in msg.obj.
			mEditCode.setText(msg.obj.toString());
		}
	};
	void btnPrev() {
		pagePrev();
	}

	void btnNext() {
		// On page 1 this runs the final validation and registration instead of flipping.
		mHandlerStep[mStep].sendEmptyMessage(0);
	}

	/**
	 * Must only run from page 1: decrementing from 0 would index mHandlerInit at -1.
	 */
	void pagePrev() {
		mStep--;
		mVf.setInAnimation(this, R.anim.in_from_left);
		mVf.setOutAnimation(this, R.anim.out_to_right);
		mVf.showPrevious();
		mHandlerInit[mStep].sendEmptyMessage(0);
	}

	/**
	 * Must only run from page 0, since there is no third entry in mHandlerInit.
	 */
	void pageNext() {
		mStep++;
		mVf.setInAnimation(this, R.anim.in_from_right);
		mVf.setOutAnimation(this, R.anim.out_to_left);
		mVf.showNext();
		mHandlerInit[mStep].sendEmptyMessage(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_prev:
			btnPrev();
			break;
		case R.id.btn_next:
			btnNext();
			break;
		case R.id.btn_code:
			BaseConf.regMobile = getTxt(R.id.ed_mobile);
			// Once the code is sent, the callback starts SMS listening, reveals the code row and
			// enables Next.
			mVerifyCode.send(getTxt(R.id.ed_mobile), 60,new Handler(){
				@Override
				public void handleMessage(Message msg) {
					mSms.start(act, mHandlerSms);
					aq.id(R.id.view_verifycode).visible();
					mBtnNext.setEnabled(true);
					mBtnNext.setVisibility(View.VISIBLE);
					Utils.focus(mEditCode, true, true);
					super.handleMessage(msg);
				}});
			break;
		case R.id.tv_userface:
		case R.id.img_userface:
			Utils.activityCustomPhotoSelect(act, 1);
			break;
		case R.id.tv_birthday:
			new MyDateView(act).setView((TextView) findViewById(R.id.tv_birthday)).showDate(getTxt(R.id.tv_birthday).equals("点击选择")?"1980-01-01":getTxt(R.id.tv_birthday));
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled screen returns no data, and then super is skipped too.
		if(data==null)return;
		String[] url;
		switch (requestCode) {
		case 101:
			// picked images: make a thumbnail and open the cropper
			url = data.getStringArrayExtra("selected");
			if (url != null && url.length != 0) {
				url[0] = new MyImage().setThumb(url[0],1000,1000,100);
				Utils.activityCutPic(act, url[0], 0, 0, false);
				break;
			}
			// An empty selection ends here without calling super.
			return;
		case 110:
			// cropped avatar
			ImageOptions io = new ImageOptions();
			io.round = 7;
			aq.id(R.id.img_userface).image(data.getStringExtra("path"), io);
			// Kept so that step 1 resizes and uploads it.
			mUserface = new String(data.getStringExtra("path"));
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected void onDestroy() {
		// Stops the SMS receiver and the code helper before the activity goes away.
		mSms.stop();
		mVerifyCode.onDestroy();
		super.onDestroy();
	}

}
