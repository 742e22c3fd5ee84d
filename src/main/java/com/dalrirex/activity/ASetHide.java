/*
 * Hidden-mode switch. The checkbox starts checked when BaseConf.vo_userinfo.isHider is 1. A click
 * sends the new 1 or 0 to CodeUrl.USER_SET_HIDE through MainService. When the handler runs, it
 * dismisses the loading indicator, copies the checkbox state into isHider and shows a matching
 * toast.
 */
package com.dalrirex.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.View;

import com.dalrirex.BaseActivity;
import com.dalrirex.BaseConf;
import com.dalrirex.R;
import com.dalrirex.code.CodeUrl;
import com.dalrirex.service.MainService;
import com.dalrirex.tools.Msg;
import com.dalrirex.tools.Utils;

/**
 * 隐身模式设置
 */
@SuppressLint("HandlerLeak")
public class ASetHide extends BaseActivity implements View.OnClickListener {

	@Override
	protected void setLayout() {
		mLayoutid = R.layout.a_user_set_hide;
		mPageTitle = "隐身模式";
	}

	@Override
	protected void initView() {
		aq.id(R.id.chk_switch).checked(BaseConf.vo_userinfo.isHider == 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chk_switch:
			Msg.loading("正在提交您的请求，请稍等..");
			// The value sent is the checkbox state at click time; the checkbox has already toggled
			// when onClick runs.
			MainService.getInstance().newTask(CodeUrl.USER_SET_HIDE,
					Utils.getHashMap("isHider", aq.id(R.id.chk_switch).isChecked() ? 1 : 0),
					new Handler() {
						public void handleMessage(android.os.Message msg) {
							Msg.dismissLoading();
							// The cached flag is read from the checkbox again when the handler
							// runs, not from msg.
							BaseConf.vo_userinfo.isHider = aq.id(R.id.chk_switch).isChecked() ? 1
									: 0;
							if (aq.id(R.id.chk_switch).isChecked()) {
								Msg.show("成功设置为隐身模式!");
							} else {
								Msg.show("成功取消隐身模式!");
							}
							super.handleMessage(msg);
						}
					});
			break;

		default:
			break;
		}
	}
}
