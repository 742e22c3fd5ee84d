package com.dalrirex.activity;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.dalrirex.AppCase;
import com.dalrirex.BaseConf;
import com.dalrirex.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** 应用的启动：AWelcome → AMain，以及未登录时的版本检查 */
public class StartTest extends AppCase {

	private AMain start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.dalrirex");
		AWelcome welcome = (AWelcome) Robolectric.buildActivity(AWelcome.class, launch).setup().get();
		idle(5000);
		assertTrue(welcome.isFinishing());
		return follow(welcome);
	}

	@Test
	public void welcomeMovesOnToMainWithLoginRegisterAndSettings() throws Exception {
		AMain main = start();
		assertEquals(View.VISIBLE, main.findViewById(R.id.btn_login).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.btn_reg).getVisibility());
		main.findViewById(R.id.btn_reg).performClick();
		Intent reg = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(ALogin.class.getName(), reg.getComponent().getClassName());
		assertTrue(reg.getBooleanExtra("reg", false));
	}

	@Test
	public void newerVersionOnTheServerBringsTheUpdateDialog() throws Exception {
		server.version = "1.0.1";
		start();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals("1.0.1", BaseConf.voVerson.newVer);
	}

	@Test
	public void sameVersionBringsNothing() throws Exception {
		server.version = "1.0.0";
		BaseConf.voVerson.newVer = null;
		start();
		waitFor(() -> "1.0.0".equals(BaseConf.voVerson.newVer));
		assertNull(ShadowDialog.getLatestDialog());
	}
}
