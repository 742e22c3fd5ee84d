package com.dalrirex.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.dalrirex.AppCase;
import com.dalrirex.R;
import com.dalrirex.activity.A;
import com.dalrirex.activity.AAddUser;
import com.dalrirex.activity.AInvite;
import com.dalrirex.activity.AMsg;
import com.dalrirex.activity.AShare;
import com.dalrirex.activity.AWantAlreadyGo;

import org.junit.Test;

/** 首页 A：五个标签、虾找的入口、我的 */
public class HomeTabsTest extends AppCase {

	/** 第 i 个标签（有角标的标签被包在 FrameLayout 里） */
	static TextView tab(A a, int i) {
		View v = a.group.getChildAt(i);
		// Tabs that carry a badge are wrapped in a FrameLayout; the label is its first child.
		return (TextView) (v instanceof ViewGroup ? ((ViewGroup) v).getChildAt(0) : v);
	}

	static int iconRes(TextView t) {
		// Index 1 is the top compound drawable. Tabs without one are checked by their background.
		android.graphics.drawable.Drawable d = t.getCompoundDrawables()[1];
		return shadowOf(d == null ? t.getBackground() : d).getCreatedFromResId();
	}

	@Test
	public void tabsShowTheirPagesAndRecolourTheIcons() throws Exception {
		A a = startLoggedIn(newUser(newMobile(), "标签" + System.nanoTime() % 100000, 1));
		waitFor(() -> PushManager.apiKey != null);
		assertEquals("dalrirex-push-api-key", PushManager.apiKey);
		String[] labels = { "附近", "虾找", "", "虾聊", "我的" };
		// Every tab is visited, ending on tab 0 so the back press below happens on that tab.
		for (int i : new int[] { 1, 3, 4, 2, 0 }) {
			tab(a, i).performClick();
			idle(100);
			for (int j = 0; j < 5; j++) {
				assertEquals(i == j, a.fragments.get(j).isVisible());
				// Tab 2 has no label and is never recoloured; it keeps mImg[2] throughout.
				if (j == 2) continue;
				assertEquals(labels[j], tab(a, j).getText().toString());
				// White when selected, the other colour otherwise.
				assertEquals(i == j ? 0xffffffff : 0xffd4d4d4, tab(a, j).getCurrentTextColor());
				assertEquals(i == j ? a.mImg_s[j] : a.mImg[j], iconRes(tab(a, j)));
			}
		}
		assertEquals(a.mImg[2], iconRes(tab(a, 2)));
		// 附近：筛选面板未打开时，返回键把应用放到后台而不关闭首页
		a.onBackPressed();
		assertFalse(a.isFinishing());
	}

	@Test
	public void findMenuOpensItsSixPages() throws Exception {
		A a = startLoggedIn(newUser(newMobile(), "虾找" + System.nanoTime() % 100000, 1));
		tab(a, 1).performClick();
		idle(100);
		View v = a.a2.getView();
		int[] btns = { R.id.btn_share, R.id.btn_invite, R.id.btn_msg, R.id.btn_addUser, R.id.btn_wantgo, R.id.btn_alreadygo };
		Class<?>[] pages = { AShare.class, AInvite.class, AMsg.class, AAddUser.class, AWantAlreadyGo.class, AWantAlreadyGo.class };
		for (int i = 0; i < btns.length; i++) {
			v.findViewById(btns[i]).performClick();
			Intent it = shadowOf(a).getNextStartedActivity();
			assertEquals(pages[i].getName(), it.getComponent().getClassName());
			// The two want/already pages share one activity and differ only by typeid, 0 and 1.
			if (i >= 4) assertEquals(i - 4, it.getIntExtra("typeid", -1));
		}
	}

	@Test
	public void myTabShowsMyProfile() throws Exception {
		int me = newUser(newMobile(), "我的" + System.nanoTime() % 100000, 1);
		int other = newUser(newMobile(), "他" + System.nanoTime() % 100000, 2);
		api("user/save_info", "uid=" + me + "&content=hello");
		api("user/add_fav", "uid=" + me + "&userid=" + other);
		api("user/add_fav", "uid=" + other + "&userid=" + me);
		// Images are separated by "|||". Two posts give p3, p4, p1, p2, newest first, so img_0 is
		// p3 and img_2 is p1.
		api("share/add", "uid=" + me + "&content=a&pic=p1.jpg|||p2.jpg");
		api("share/add", "uid=" + me + "&content=b&pic=p3.jpg|||p4.jpg");
		// A fresh VoMap makes the app locate again at startup.
		com.dalrirex.BaseConf.vo_map = new com.dalrirex.vo.VoMap(); // 启动时重新定位
		A a = startLoggedIn(me);
		tab(a, 4).performClick();
		idle(100);
		View v = a.a5.getView();
		waitFor(() -> "1".equals(text(v, R.id.tv_fans)));
		assertEquals("1", text(v, R.id.tv_favusers));
		assertEquals("北京 北京", text(v, R.id.tv_city_2));
		assertEquals("hello", text(v, R.id.tv_content_2));
		assertTrue(text(v, R.id.header_tv_nickname).startsWith("我的"));
		// 最近三张动态图片：后发的在前
		assertTrue(url(v, R.id.img_0).contains("media/p3.jpg"));
		assertTrue(url(v, R.id.img_2).contains("media/p1.jpg"));
		// 定位之后，最后的位置与时间
		a.a5.onResume();
		// "(刚刚)" is 4 characters, so length > 4 requires an address before it.
		waitFor(() -> text(v, R.id.tv_lastaddr).endsWith("(刚刚)") && text(v, R.id.tv_lastaddr).length() > 4);
		assertEquals(View.VISIBLE, v.findViewById(R.id.view_lastaddr).getVisibility());
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String url(View v, int id) {
		// String.valueOf turns a missing tag into "null", so the contains checks fail instead of
		// throwing.
		return String.valueOf(v.findViewById(id).getTag(com.androidquery.util.Constants.TAG_URL));
	}
}
