package com.dalrirex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dalrirex.server.Server;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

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

	/** 打开 from 刚启动的页面（它的 startActivity 的 Intent） */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T follow(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) throw new AssertionError("no activity started from " + from);
		Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup().get();
	}
}
