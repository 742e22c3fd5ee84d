package com.dalrirex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dalrirex.activity.A;
import com.dalrirex.activity.AMain;
import com.dalrirex.activity.AWelcome;
import com.dalrirex.server.Server;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * 测试基类：服务器替身在本机的空闲端口上启动，CodeUrl 指向它；应用的界面在 Robolectric 里按应用自己的跳转走。
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
	protected static Server server;

	@Before
	public void startServer() {
		if (server == null) {
			server = Server.start(0);
			System.setProperty("dalrirex.host", "http://127.0.0.1:" + server.port() + "/");
		}
		// 每个测试是一次新的进程：静态的登录状态从头开始
		BaseConf.userid = 0;
		BaseConf.vo_userinfo = new com.dalrirex.vo.VoUser();
	}

	private static int mobiles = 0;

	/** 一个新的、没注册过的手机号 */
	protected static String newMobile() {
		return String.format("139%08d", (System.nanoTime() / 1000 + ++mobiles) % 100000000);
	}

	/** 测试准备：直接对服务器替身发一个表单 POST（同 App 的 Url.post），返回应答的文本 */
	protected static String api(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/" + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes("UTF-8"));
		try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
			return in.useDelimiter("\\A").next();
		}
	}

	/** 测试准备：在服务器替身上注册一个用户（密码 123456），返回它的 id */
	protected static int newUser(String mobile, String nickname, int sex) throws Exception {
		api("user/verify_code", "mobile=" + mobile + "&type=reg&uid=0");
		api("user/reg", "mobile=" + mobile + "&nickname=" + URLEncoder.encode(nickname, "UTF-8") + "&sex=" + sex
				+ "&code=" + server.sms(mobile) + "&pic=&city=" + URLEncoder.encode("北京", "UTF-8") + "&birthday=1990-05-20&password=123456&uid=0");
		return JSON.parseObject(api("user/login", "mobile=" + mobile + "&password=123456&uid=0")).getIntValue("data");
	}

	/** 已登录的启动：AWelcome → AMain → 首页 A */
	protected static A startLoggedIn(int userid) throws Exception {
		BaseConf.userid = userid;
		AWelcome welcome = Robolectric.buildActivity(AWelcome.class).setup().get();
		idle(5000);
		AMain main = follow(welcome);
		return follow(main);
	}

	/** 主线程向前走 ms 毫秒 */
	protected static void idle(long ms) {
		ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	/** 等后台线程（网络请求）和主线程，直到条件成立 */
	protected static void waitFor(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!cond.call()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}

	/** 最近的提示文字（Msg.show 的 Toast 用自己的视图），没有为 null */
	protected static String toast() {
		Toast t = ShadowToast.getLatestToast();
		return t == null ? null : ((TextView) t.getView().findViewById(R.id.toast_text)).getText().toString();
	}

	/** v 下的第一个列表（如对话框里 MySelect 的列表） */
	protected static ListView listIn(View v) {
		if (v instanceof ListView) return (ListView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView l = listIn(((ViewGroup) v).getChildAt(i));
			if (l != null) return l;
		}
		return null;
	}

	/** 打开 from 刚启动的页面（它的 startActivity 的 Intent） */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T follow(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) throw new AssertionError("no activity started from " + from);
		Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup().get();
	}
}
