/*
 * Push-notification settings stored as "0"/"1" strings under the "push" group, using the keys
 * isOpen, isSound and isVibrate. initView checks each box whose stored value is "1", then setAll
 * writes all three back and shows or hides the options panel. Any click repeats setAll.
 */
package com.dalrirex.activity;

import android.view.View;

import com.dalrirex.BaseActivity;
import com.dalrirex.R;
import com.dalrirex.tools.Utils;

public class ASetPush extends BaseActivity implements View.OnClickListener {

	@Override
	protected void setLayout() {
		mLayoutid = R.layout.a_user_set_push;
		mPageTitle = "消息推送";
	}

	@Override
	protected void initView() {
		// Only "1" checks a box; any other stored value leaves the layout's initial state.
		if (Utils.getValue("push", "isOpen").equals("1")) {
			aq.id(R.id.chk_switch).checked(true);
		}
		if (Utils.getValue("push", "isSound").equals("1")) {
			aq.id(R.id.chk_sound).checked(true);
		}
		if (Utils.getValue("push", "isVibrate").equals("1")) {
			aq.id(R.id.chk_vibrate).checked(true);
		}

		setAll();
	}

	@Override
	public void onClick(View v) {
		setAll();
	}

	/**
	 * Turning the main switch off hides view_content, but the sound and vibrate boxes are still
	 * saved with their current states.
	 */
	private void setAll() {
		if (aq.id(R.id.chk_switch).isChecked()) {
			aq.id(R.id.view_content).visible();
		} else {
			aq.id(R.id.view_content).gone();
		}

		setOpen();
		setSound();
		setVibrate();
	}

	private void setOpen() {
		Utils.setValue("push", "isOpen", !aq.id(R.id.chk_switch).isChecked() ? "0" : "1");
	}

	private void setSound() {
		Utils.setValue("push", "isSound", !aq.id(R.id.chk_sound).isChecked() ? "0" : "1");
	}

	private void setVibrate() {
		Utils.setValue("push", "isVibrate", !aq.id(R.id.chk_vibrate).isChecked() ? "0" : "1");
	}

}
