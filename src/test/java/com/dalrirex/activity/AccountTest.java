package com.dalrirex.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalrirex.AppCase;
import com.dalrirex.BaseConf;
import com.dalrirex.R;
import com.dalrirex.tools.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** 帐户：注册、登录、保持登录、重置密码、退出 */
public class AccountTest extends AppCase {

	/** 手机的短信收件箱（content://sms）的替身：只有最新一条 */
	public static class SmsInbox extends ContentProvider {
		static String body = "";

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { "_id", "address", "body", "type" });
			c.addRow(new Object[] { 1, "10690000", body, 1 });
			return c;
		}

		public Uri insert(Uri uri, ContentValues v) {
			body = v.getAsString("body");
			getContext().getContentResolver().notifyChange(uri, null);
			return uri;
		}

		public String getType(Uri uri) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/** 一次新的启动：AWelcome → AMain（或已登录时 AMain 接着打开的页面） */
	static Activity launch() throws Exception {
		AWelcome welcome = Robolectric.buildActivity(AWelcome.class).setup().get();
		idle(5000);
		return follow(welcome);
	}

	/** 新进程：内存里的登录状态没了，只剩手机上保存的 */
	static void newProcess() {
		BaseConf.userid = 0;
		BaseConf.vo_userinfo = new com.dalrirex.vo.VoUser();
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}


	static String toastLater() {
		idle(10);
		return toast();
	}

	/** ALogin 里登录 */
	static ALogin login(String mobile, String pass) throws Exception {
		ALogin login = Robolectric.buildActivity(ALogin.class).setup().get();
		type(login, R.id.ed_mobile, mobile);
		type(login, R.id.ed_password, pass);
		login.findViewById(R.id.btn_login).performClick();
		return login;
	}

	@Test
	public void registerFromTheStartWithTheSmsCodeThenLogsInAndStaysLoggedIn() throws Exception {
		Robolectric.setupContentProvider(SmsInbox.class, "sms");
		AMain main = (AMain) launch();
		main.findViewById(R.id.btn_reg).performClick();
		ALogin login = follow(main);
		AReg reg = follow(login);
		String mobile = newMobile();
		type(reg, R.id.ed_mobile, mobile);
		reg.findViewById(R.id.btn_code).performClick();
		waitFor(() -> reg.findViewById(R.id.view_verifycode).getVisibility() == View.VISIBLE);
		String code = server.sms(mobile);
		assertEquals(4, code.length());
		idle(3000);
		assertTrue(((TextView) reg.findViewById(R.id.btn_code)).getText().toString().startsWith("免费发送手机验证码 ("));
		// 短信到了收件箱，SmsReciver 读出验证码填上
		reg.getContentResolver().insert(Uri.parse("content://sms/inbox"),
				contentValues("body", "【虾游】" + code + "，虾游4位验证码，请勿告诉他人。"));
		waitFor(() -> code.equals(((EditText) reg.findViewById(R.id.ed_code)).getText().toString()));
		reg.findViewById(R.id.btn_next).performClick();
		idle(10);
		assertEquals("完成注册", ((TextView) reg.findViewById(R.id.btn_next)).getText().toString());
		type(reg, R.id.ed_nickname, "新虾" + mobile.substring(7));
		type(reg, R.id.tv_birthday, "1990-05-20");
		type(reg, R.id.ed_pass, "abcdef");
		// 头像：选照片、裁剪，注册时先上传
		reg.findViewById(R.id.img_userface).performClick();
		com.dalrirex.profile.EditProfileTest.pickAndCrop(reg, shadowOf(reg).getNextStartedActivity());
		reg.findViewById(R.id.btn_next).performClick();
		waitFor(reg::isFinishing);
		// 回到 ALogin，新帐号自己登录
		shadowOf(login).receiveResult(reg.getIntent(), shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
		waitFor(login::isFinishing);
		assertTrue(BaseConf.userid > 0);
		int id = BaseConf.userid;
		waitFor(() -> BaseConf.vo_userinfo.id == id);
		assertEquals("新虾" + mobile.substring(7), BaseConf.vo_userinfo.nickname);
		assertFalse(BaseConf.vo_userinfo.pic.isEmpty());
		assertEquals(id, JSON.parseObject(api("user/login", "mobile=" + mobile + "&password=abcdef")).getIntValue("data"));
		// 下一次启动：直接进首页
		newProcess();
		AMain again = (AMain) launch();
		assertTrue(again.isFinishing());
		assertEquals(A.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertEquals(id, BaseConf.userid);
	}

	static ContentValues contentValues(String k, String v) {
		ContentValues cv = new ContentValues();
		cv.put(k, v);
		return cv;
	}

	@Test
	public void registerChecksItsInput() throws Exception {
		String taken = newMobile();
		newUser(taken, "老虾" + taken.substring(7), 1);
		AReg reg = Robolectric.buildActivity(AReg.class).setup().get();
		type(reg, R.id.ed_mobile, "12345");
		reg.findViewById(R.id.btn_next).performClick();
		assertEquals("请输入正确的手机号！", toastLater());
		// 已注册的手机号：没有验证码，按钮复原
		type(reg, R.id.ed_mobile, taken);
		reg.findViewById(R.id.btn_code).performClick();
		waitFor(() -> "该手机号已被注册！".equals(toast()));
		assertEquals("免费发送手机验证码", ((TextView) reg.findViewById(R.id.btn_code)).getText().toString());
		assertEquals(View.GONE, reg.findViewById(R.id.view_verifycode).getVisibility());
		// 新手机号，错误的验证码
		String mobile = newMobile();
		type(reg, R.id.ed_mobile, mobile);
		reg.findViewById(R.id.btn_code).performClick();
		waitFor(() -> reg.findViewById(R.id.view_verifycode).getVisibility() == View.VISIBLE);
		String code = server.sms(mobile);
		type(reg, R.id.ed_code, code.equals("0000") ? "1111" : "0000");
		reg.findViewById(R.id.btn_next).performClick();
		idle(10);
		// 第二步：空昵称、短密码、已被用的昵称
		type(reg, R.id.ed_nickname, "");
		reg.findViewById(R.id.btn_next).performClick();
		assertEquals("请填写昵称(2-10个字符)", toastLater());
		type(reg, R.id.ed_nickname, "老虾老虾老虾老虾老虾老");
		reg.findViewById(R.id.btn_next).performClick();
		assertEquals("请填写昵称(2-10个字符)", toastLater());
		type(reg, R.id.ed_nickname, "老虾" + taken.substring(7));
		type(reg, R.id.ed_pass, "123");
		reg.findViewById(R.id.btn_next).performClick();
		assertEquals("密码请限制在6-20位", toastLater());
		type(reg, R.id.ed_pass, "123456123456123456123");
		reg.findViewById(R.id.btn_next).performClick();
		assertEquals("密码请限制在6-20位", toastLater());
		type(reg, R.id.ed_pass, "123456");
		type(reg, R.id.tv_birthday, "1991-01-01");
		// 验证码由服务器核对：错的注册不了，回第一步改
		reg.findViewById(R.id.btn_next).performClick();
		waitFor(() -> "手机验证码不匹配!".equals(toast()));
		reg.findViewById(R.id.btn_prev).performClick();
		type(reg, R.id.ed_code, code);
		reg.findViewById(R.id.btn_next).performClick();
		idle(10);
		reg.findViewById(R.id.btn_next).performClick();
		waitFor(() -> "该昵称已被注册，您就换一个吧！".equals(toast()));
		assertFalse(reg.isFinishing());
	}

	@Test
	public void loginOpensTheHomeTabsAndAWrongPairIsRefused() throws Exception {
		String mobile = newMobile();
		int id = newUser(mobile, "登虾" + mobile.substring(7), 2);
		ALogin bad = login(mobile, "654321");
		waitFor(() -> "手机号或密码错误".equals(toast()));
		assertEquals(0, BaseConf.userid);
		assertFalse(bad.isFinishing());
		login("", "x");
		assertEquals("请输入正确的手机号！", toastLater());
		login(mobile, "");
		assertEquals("请输入登录密码！", toastLater());

		ALogin ok = login(mobile, "123456");
		waitFor(ok::isFinishing);
		assertEquals(id, BaseConf.userid);
		A a = follow(launch());
		// 我的：自己的资料
		((ViewGroup) a.findViewById(R.id.view_tabs)).getChildAt(4).performClick();
		waitFor(() -> ("登虾" + mobile.substring(7)).equals(text(a, R.id.header_tv_nickname)));
		assertEquals("虾号：" + id, text(a, R.id.header_tv_id));
	}


	static String text(Activity a, int id) {
		TextView v = a.findViewById(id);
		return v == null ? null : v.getText().toString();
	}

	@Test
	public void resetThePasswordByCode() throws Exception {
		String mobile = newMobile();
		newUser(mobile, "忘虾" + mobile.substring(7), 1);
		AMain main = (AMain) launch();
		main.findViewById(R.id.btn_login).performClick();
		ALogin login = follow(main);
		login.findViewById(R.id.btn_getpass).performClick();
		AGetpass get = follow(login);
		// 没注册的手机号被拒绝
		type(get, R.id.ed_mobile, newMobile());
		get.findViewById(R.id.btn_code).performClick();
		waitFor(() -> "该手机号还没有注册！".equals(toast()));
		assertEquals(View.VISIBLE, get.findViewById(R.id.btn_code).getVisibility());
		type(get, R.id.ed_mobile, mobile);
		get.findViewById(R.id.btn_code).performClick();
		waitFor(() -> get.findViewById(R.id.btn_next).getVisibility() == View.VISIBLE);
		type(get, R.id.ed_code, "x");
		get.findViewById(R.id.btn_next).performClick();
		idle(10);
		type(get, R.id.ed_pass, "12");
		get.findViewById(R.id.btn_next).performClick();
		assertEquals("密码请限制在6-20位", toastLater());
		// 验证码由服务器核对：错的重置不了
		type(get, R.id.ed_pass, "newpass1");
		get.findViewById(R.id.btn_next).performClick();
		waitFor(() -> "验证码不匹配!".equals(toast()));
		assertTrue(JSON.parseObject(api("user/login", "mobile=" + mobile + "&password=123456")).getIntValue("data") > 0);
		get.findViewById(R.id.btn_prev).performClick();
		type(get, R.id.ed_code, server.sms(mobile));
		get.findViewById(R.id.btn_next).performClick();
		idle(10);
		get.findViewById(R.id.btn_next).performClick();
		waitFor(() -> "密码重置成功！".equals(toast()));
		assertEquals(0, JSON.parseObject(api("user/login", "mobile=" + mobile + "&password=123456")).getIntValue("data"));
		assertTrue(JSON.parseObject(api("user/login", "mobile=" + mobile + "&password=newpass1")).getIntValue("data") > 0);
	}

	@Test
	public void logoutFromSettingsStaysLoggedOut() throws Exception {
		String mobile = newMobile();
		newUser(mobile, "退虾" + mobile.substring(7), 1);
		ALogin login = login(mobile, "123456");
		waitFor(() -> BaseConf.vo_userinfo.id > 0);
		follow(launch());
		ASet set = Robolectric.buildActivity(ASet.class).setup().get();
		set.findViewById(R.id.btn_logout).performClick();
		listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, 0, 0);
		idle(10);
		assertEquals(0, BaseConf.userid);
		assertEquals("您已经安全退出登录了！", toastLater());
		Activity next = follow(set);
		assertEquals(A.class, next.getClass());
		// A 发现未登录 → AMain
		assertEquals(AMain.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
		newProcess();
		Activity again = launch();
		assertFalse(again.isFinishing());
		assertEquals(AMain.class, again.getClass());
	}
}
