package com.dalrirex.activity;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.dalrirex.AppCase;
import com.dalrirex.BaseConf;
import com.dalrirex.R;
import com.dalrirex.code.CodeUrl;
import com.dalrirex.service.MainService;
import com.dalrirex.tools.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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

	@SuppressWarnings("unchecked")
	@Test
	public void aGetTaskSendsItsValuesWholeAndAnHttpErrorSaysSo() throws Exception {
		start();
		String nick = "虾 &x=" + newMobile().substring(8);
		newUser(newMobile(), nick, 1);
		Object[] got = new Object[1];
		MainService.getInstance().newTask(CodeUrl.LIST_SEARCH_USER, Utils.getHashMap("get,key", "1", nick), new Handler() {
			public void handleMessage(Message m) {
				got[0] = m.obj;
			}
		});
		waitFor(() -> got[0] != null);
		assertEquals(nick, ((List<Map<String, Object>>) got[0]).get(0).get("nickname"));
		// 服务器答 404（POST 和 GET）：提示网络异常
		MainService.getInstance().newTask(CodeUrl.MEDIA + "none", new HashMap<String, Object>(), null);
		waitFor(() -> "网络异常，请稍后重试".equals(toast()));
		ShadowToast.reset();
		MainService.getInstance().newTask(CodeUrl.MEDIA + "none", Utils.getHashMap("get", "1"), null);
		waitFor(() -> "网络异常，请稍后重试".equals(toast()));
	}
}
