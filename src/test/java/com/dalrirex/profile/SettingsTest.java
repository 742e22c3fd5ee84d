package com.dalrirex.profile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalrirex.AppCase;
import com.dalrirex.BaseConf;
import com.dalrirex.R;
import com.dalrirex.activity.A;
import com.dalrirex.activity.ASet;
import com.dalrirex.activity.ASetHide;
import com.dalrirex.activity.ASetPush;
import com.dalrirex.activity.AUserMobile;
import com.dalrirex.activity.AUserPass;
import com.dalrirex.activity.AUserSafe;
import com.dalrirex.tools.Utils;

import java.net.URLEncoder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** 设置：全局设置页、推送、隐身、帐号安全（改密码、换手机） */
public class SettingsTest extends AppCase {

	/**
	 * Returns null when the view is missing, so waitFor predicates such as name.equals(text(...))
	 * stay false instead of throwing.
	 */
	static String text(Activity a, int id) {
		TextView t = a.findViewById(id);
		return t == null ? null : t.getText().toString();
	}


	/** 已登录的启动，我的 → 设置 */
	static ASet openSet(int me, String name) throws Exception {
		// Taps tab 4, then waits for the nickname to appear in the header so the page has loaded
		// before its set button is tapped.
		A a = startLoggedIn(me);
		((ViewGroup) a.findViewById(R.id.view_tabs)).getChildAt(4).performClick();
		waitFor(() -> name.equals(text(a, R.id.header_tv_nickname)));
		a.a5.getView().findViewById(R.id.btn_page_set).performClick();
		return follow(a);
	}

	static int login(String mobile, String pass) throws Exception {
		// The mobile and password go into the body unencoded. getIntValue gives 0 when "data" is
		// absent, and the tests treat 0 as a failed login.
		return JSON.parseObject(api("user/login", "mobile=" + mobile + "&password=" + pass)).getIntValue("data");
	}

	@Test
	public void settingsShowVersionCacheUpdateCheckEntriesAndExitChoices() throws Exception {
		// While the server reports 1.0.0, the update check below must say the app is already the
		// latest version.
		server.version = "1.0.0";
		// The mobile tail from index 7 keeps nicknames distinct between runs.
		String mobile = newMobile(), name = "设置" + mobile.substring(7);
		ASet set = openSet(newUser(mobile, name, 1), name);
		assertEquals("v1.0.0", text(set, R.id.tv_verson));
		set.findViewById(R.id.btn_cache).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		idle(10);
		assertEquals("成功清除缓存！", toast());
		assertEquals("0", text(set, R.id.tv_cache));
		set.findViewById(R.id.btn_verson).performClick();
		waitFor(() -> "当前是最新版本！".equals(toast()));
		server.version = "1.1"; // 段数比 1.0.0 少的新版
		set.findViewById(R.id.btn_verson).performClick();
		// The dialog can exist before it is shown, so the test waits until it has btn_pos and is
		// showing.
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos) != null
				&& ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		idle(10);
		// Confirming the update opens an https link instead of downloading in the app.
		assertEquals("https", shadowOf(set).getNextStartedActivity().getData().getScheme());
		// Restored so the rest of this test sees no newer version.
		server.version = "1.0.0";

		// btns and titles are parallel arrays: the index of each button must match its page title.
		int[] btns = { R.id.btn_msg, R.id.btn_hide, R.id.btn_safe, R.id.btn_black, R.id.btn_report };
		String[] titles = { "消息推送", "隐身模式", "帐号安全", "我的黑名单", "我的举报" };
		for (int i = 0; i < btns.length; i++) {
			set.findViewById(btns[i]).performClick();
			// follow takes the next activity started from set. set itself stays open for the next
			// button.
			Activity page = follow(set);
			assertEquals(titles[i], text(page, R.id.tv_page_title));
		}
		// 推送的开关存在手机上
		ASetPush push = Robolectric.buildActivity(ASetPush.class).setup().get();
		push.findViewById(R.id.chk_switch).performClick();
		assertEquals(View.VISIBLE, push.findViewById(R.id.view_content).getVisibility());
		// The switch is stored on the device as "1" under push/isOpen.
		assertEquals("1", Utils.getValue("push", "isOpen"));

		// 退出：关闭虾游（接收消息）→ 后台运行，仍登录
		set.findViewById(R.id.btn_logout).performClick();
		// Item 1 of the exit list closes the app but keeps it running in the background.
		listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, 1, 0);
		idle(10);
		assertEquals(1, BaseConf.finishState);
		assertTrue(set.isFinishing());
		// The user is still logged in after this kind of exit.
		assertTrue(BaseConf.userid > 0);
		// finishState is static, so it is reset to keep it from leaking into later tests.
		BaseConf.finishState = -1;
	}

	@Test
	public void hideModeHidesMyPlaceAndDropsMeFromNearby() throws Exception {
		String mobile = newMobile(), name = "隐身" + mobile.substring(7);
		int me = newUser(mobile, name, 2);
		int other = newUser(newMobile(), "看我" + mobile.substring(7), 1);
		String addr = URLEncoder.encode("西湖", "UTF-8");
		api("user/add_map", "uid=" + me + "&lat=30.25&lng=120.15&addr=" + addr);
		// other is 0.01 degrees of latitude away, close enough for both to appear in each other's
		// nearby list.
		api("user/add_map", "uid=" + other + "&lat=30.26&lng=120.15&addr=" + addr);
		// Precondition: before hiding, me shows up in other's nearby list.
		assertTrue(api("user/list_near", "uid=" + other).contains("\"userid\":" + me));
		ASet set = openSet(me, name);
		set.findViewById(R.id.btn_hide).performClick();
		ASetHide hide = follow(set);
		hide.findViewById(R.id.chk_switch).performClick();
		waitFor(() -> "成功设置为隐身模式!".equals(toast()));
		assertEquals(1, BaseConf.vo_userinfo.isHider);
		// Seen by other, a hidden user's last address comes back empty.
		assertEquals("", UserPageTest.display(other, me).getString("lastAddr"));
		assertFalse(api("user/list_near", "uid=" + other).contains("\"userid\":" + me));
		hide.findViewById(R.id.chk_switch).performClick();
		waitFor(() -> "成功取消隐身模式!".equals(toast()));
		// Turning hiding off puts me back into the nearby list.
		assertTrue(api("user/list_near", "uid=" + other).contains("\"userid\":" + me));
	}

	@Test
	public void changeThePasswordChecksTheOldOne() throws Exception {
		String mobile = newMobile(), name = "改密" + mobile.substring(7);
		ASet set = openSet(newUser(mobile, name, 1), name);
		set.findViewById(R.id.btn_safe).performClick();
		AUserSafe safe = follow(set);
		safe.findViewById(R.id.btn_pass).performClick();
		AUserPass pass = follow(safe);
		((TextView) pass.findViewById(R.id.ed_oldpassword)).setText("123");
		// "123" is shorter than 6, so the old password is rejected before any request is made.
		pass.findViewById(R.id.btn_ok).performClick();
		assertEquals("原密码格式不正确，长度必须限制在6-20内", toast());
		((TextView) pass.findViewById(R.id.ed_oldpassword)).setText("999999");
		((TextView) pass.findViewById(R.id.ed_password)).setText("abc123abc123abc123abc");
		pass.findViewById(R.id.btn_ok).performClick();
		assertEquals("新密码格式不正确，长度必须限制在6-20内", toast());
		((TextView) pass.findViewById(R.id.ed_password)).setText("abc123");
		// Both lengths are valid here, but the old password is wrong, so the server refuses.
		pass.findViewById(R.id.btn_ok).performClick();
		waitFor(() -> "原密码错误".equals(toast()));
		assertTrue(BaseConf.userid > 0);
		// After the refusal the user is still logged in, and the new password does not work.
		assertEquals(0, login(mobile, "abc123"));
		((TextView) pass.findViewById(R.id.ed_oldpassword)).setText("123456");
		pass.findViewById(R.id.btn_ok).performClick();
		// A successful change logs the user out (userid 0).
		waitFor(() -> BaseConf.userid == 0);
		assertEquals("密码修改成功，请重新登录！", toast());
		assertTrue(login(mobile, "abc123") > 0);
		assertEquals(0, login(mobile, "123456"));
	}

	@Test
	public void changeTheMobileByCodesToTheOldAndTheNewOne() throws Exception {
		String mobile = newMobile(), name = "换号" + mobile.substring(7);
		String taken = newMobile();
		newUser(taken, "占号" + taken.substring(7), 1);
		int me = newUser(mobile, name, 1);
		ASet set = openSet(me, name);
		set.findViewById(R.id.btn_safe).performClick();
		AUserSafe safe = follow(set);
		safe.findViewById(R.id.btn_mobile).performClick();
		AUserMobile m = follow(safe);
		((TextView) m.findViewById(R.id.ed_mobile)).setText(taken);
		m.findViewById(R.id.btn_code).performClick();
		idle(10);
		assertEquals("原手机号不匹配！", toast());
		((TextView) m.findViewById(R.id.ed_mobile)).setText(mobile);
		m.findViewById(R.id.btn_code).performClick();
		waitFor(() -> m.findViewById(R.id.btn_next).getVisibility() == View.VISIBLE);
		((TextView) m.findViewById(R.id.ed_code)).setText(server.sms(mobile));
		m.findViewById(R.id.btn_next).performClick();
		idle(10);
		// 新手机号已被别人用了
		((TextView) m.findViewById(R.id.ed_newMobile)).setText(taken);
		m.findViewById(R.id.btn_newCode).performClick();
		waitFor(() -> "该手机号已被注册！".equals(toast()));
		// After the refusal the code button stays visible so another number can be tried.
		assertEquals(View.VISIBLE, m.findViewById(R.id.btn_newCode).getVisibility());
		String fresh = newMobile();
		((TextView) m.findViewById(R.id.ed_newMobile)).setText(fresh);
		m.findViewById(R.id.btn_newCode).performClick();
		waitFor(() -> m.findViewById(R.id.btn_next).getVisibility() == View.VISIBLE);
		((TextView) m.findViewById(R.id.ed_newCode)).setText("x");
		m.findViewById(R.id.btn_next).performClick();
		waitFor(() -> "验证码不匹配!".equals(toast()));
		((TextView) m.findViewById(R.id.ed_newCode)).setText(server.sms(fresh));
		m.findViewById(R.id.btn_next).performClick();
		waitFor(m::isFinishing);
		assertEquals("手机更换成功！", toast());
		// The account moves to the new mobile with its password unchanged, and the old mobile no
		// longer logs in.
		assertEquals(me, login(fresh, "123456"));
		assertEquals(0, login(mobile, "123456"));
	}
}
