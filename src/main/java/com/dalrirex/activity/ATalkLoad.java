/*
 * Reopens the talk screen for a user: finishes older screens whose class name contains "ATalk",
 * then starts a fresh ATalk with the same "userid" and closes itself.
 */
package com.dalrirex.activity;

import android.app.Activity;
import android.content.Intent;

import com.dalrirex.AppManager;
import com.dalrirex.BaseActivity;
import com.dalrirex.tools.Utils;

import java.util.List;

public class ATalkLoad extends BaseActivity {

	@Override
	protected void setLayout() {
	}

	@Override
	protected void initView() {
		// A missing extra yields userid 0, which is still forwarded to ATalk.
		int userid = getIntent().getIntExtra("userid", 0);
		List<Activity> acts = AppManager.getAppManager().getAllActivity();
		int length = acts.size();
		// The last entry in the list is never examined or finished.
		for (int j = 0; j < length; j++) {
			if (j == length - 1) {
				break;
			}
			Activity act = acts.get(j);
			if (act.getClass().toString().indexOf("ATalk") > 0) {
				AppManager.getAppManager().finishActivity(act);
			}
		}
		// The new ATalk receives the userid that was read at the start.
		Intent intent = new Intent(act, ATalk.class);
		intent.putExtra("userid", userid);
		startActivity(intent);
		Utils.setOverridePendingTransition(this);
		finish();
	}

}
