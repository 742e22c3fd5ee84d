/*
 * Password-change page: the OK button calls save(), which checks the old password, then the new
 * one. It focuses the first field that fails, otherwise submits both and handles the server reply.
 */
package com.dalrirex.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.dalrirex.BaseActivity;
import com.dalrirex.R;
import com.dalrirex.code.CodeUrl;
import com.dalrirex.service.MainService;
import com.dalrirex.tools.Msg;
import com.dalrirex.tools.Utils;

@SuppressLint("HandlerLeak")
public class AUserPass extends BaseActivity implements View.OnClickListener {

	@Override
	protected void setLayout() {
		mLayoutid = R.layout.a_user_pass;
		mPageTitle = "修改登录密码";
	}

	@Override
	protected void initView() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_ok:
			save();
			break;
		default:
			break;
		}
	}

	void save() {
		String oldPass = aq.id(R.id.ed_oldpassword).getText().toString();
		String newPass = aq.id(R.id.ed_password).getText().toString();
		// The old password is checked first, so at most one field gets focus per attempt.
		if (!Utils.checkPasswordForTip(oldPass, "原密码")) {
			Utils.focus(aq.id(R.id.ed_oldpassword).getEditText(), true, true);
		} else if (!Utils.checkPasswordForTip(newPass, "新密码")) {
			Utils.focus(aq.id(R.id.ed_password).getEditText(), true, true);
		} else {
			Msg.loading("正在提交请求，请稍等..");
			// The comma-separated keys pair in order with the values, so oldpass maps to oldPass
			// and pass maps to newPass.
			MainService.getInstance().newTask(CodeUrl.USER_MODIFY_PASS, Utils.getHashMap("oldpass,pass", oldPass, newPass), new Handler() {
				public void handleMessage(android.os.Message msg) {
					Msg.dismissLoading();
					// Only a reply whose text equals "ok" counts as success; any other reply
					// returns focus to the old-password field.
					if (msg.obj.toString().equals("ok")) {
						Msg.show("密码修改成功，请重新登录！");
						// After a successful change the user is logged out so they must sign in
						// again.
						user.logout(act);
					} else {
						Utils.focus(aq.id(R.id.ed_oldpassword).getEditText(), true, true);
					}
					super.handleMessage(msg);
				}
			});
		}
	}
}
