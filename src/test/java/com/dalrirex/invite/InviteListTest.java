package com.dalrirex.invite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalrirex.AppCase;
import com.dalrirex.BaseFragment;
import com.dalrirex.BaseFragmentActivity;
import com.dalrirex.R;
import com.dalrirex.activity.A;
import com.dalrirex.activity.AAddInvite;
import com.dalrirex.activity.ADisplayInvite;
import com.dalrirex.activity.AInvite;

import java.lang.reflect.Field;
import java.net.URLEncoder;

import org.junit.Test;

/** 虾找 → 邀约出游：五个标签的列表，行打开邀约，+ 打开发起邀约 */
public class InviteListTest extends AppCase {

	/**
	 * Returns the new invite's id from the response's "data" field; users, addr and city are
	 * fixed, and the list-row checks rely on them.
	 */
	static int addInvite(int uid, String title, String playTime) throws Exception {
		return JSON.parseObject(api("invite/add", "uid=" + uid + "&mPageTitle=" + URLEncoder.encode(title, "UTF-8")
				+ "&content=c&playTime=" + URLEncoder.encode(playTime, "UTF-8") + "&users=" + URLEncoder.encode("5人", "UTF-8")
				+ "&addr=" + URLEncoder.encode("西湖", "UTF-8") + "&city=" + URLEncoder.encode("杭州", "UTF-8") + "&pic=")).getIntValue("data");
	}

	/** 首页的虾找标签 → 邀约 */
	static AInvite openInvites(int uid) throws Exception {
		// The tab is found by its label, not by its position.
		A a = startLoggedIn(uid);
		byText(a.findViewById(R.id.view_tabs), "虾找").performClick();
		// Lets the tab switch settle so btn_invite is on screen before the click.
		idle(100);
		a.findViewById(R.id.btn_invite).performClick();
		return follow(a);
	}

	/** 页面的第 tab 个 Fragment 的视图 */
	static View frView(BaseFragmentActivity act, int tab) throws Exception {
		// Reads the private field mSetFragments; renaming it makes every caller throw
		// NoSuchFieldException.
		Field f = BaseFragmentActivity.class.getDeclaredField("mSetFragments");
		f.setAccessible(true);
		// getView() is null until that fragment has created its view.
		return ((BaseFragment[]) f.get(act))[tab].getView();
	}

	static ListView list(AInvite act, int tab) throws Exception {
		return (ListView) frView(act, tab).findViewById(R.id.listview_x);
	}

	/** root 下文字为 text 的视图 */
	static View byText(View root, String text) {
		// Depth-first search that returns the first match, or null when no view under root
		// matches.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = byText(((ViewGroup) root).getChildAt(i), text);
				if (v != null) return v;
			}
		}
		return null;
	}

	static TextView text(View row, int id) {
		return (TextView) row.findViewById(id);
	}

	/** 标签 tab 的列表加载完后的各行标题 */
	static String titles(AInvite act, int tab) throws Exception {
		((ViewGroup) act.findViewById(R.id.view_fragment_tab)).getChildAt(tab).performClick();
		idle(100);
		ListView lv = list(act, tab);
		// The refresh header is hidden once loading ends, which marks the list as complete.
		waitFor(() -> lv.findViewById(R.id.xlistview_header_content).getVisibility() == View.GONE);
		String s = "";
		// Skips position 0 (header) and the last position (footer).
		for (int i = 1; i < lv.getAdapter().getCount() - 1; i++) {
			s += text(lv.getAdapter().getView(i, null, lv), R.id.tv_title).getText() + ";";
		}
		return s;
	}

	@Test
	public void tabsListInvitesAndRowOpensIt() throws Exception {
		int me = newUser(newMobile(), "邀约者" + System.nanoTime() % 10000, 0);
		int other = newUser(newMobile(), "别人" + System.nanoTime() % 10000, 1);
		String title = "一起去西湖" + me;
		int id = addInvite(me, title, "2099-05-01 09:30");
		// A play time in the past; this invite should only show up in tab 4.
		addInvite(me, "去过的" + me, "2001-05-01 09:30");
		int join = addInvite(other, "他的" + me, "2098-05-01 09:30");
		// Joining another user's invite is what puts it in tab 3.
		api("invite/add_join", "uid=" + me + "&inviteid=" + join);
		AInvite act = openInvites(me);
		ListView lv = list(act, 0);
		waitFor(() -> lv.getAdapter().getCount() > 2);
		View row = lv.getAdapter().getView(2, null, lv);
		assertEquals(title, text(row, R.id.tv_title).getText().toString());
		assertEquals("出玩地点：【杭州】西湖", text(row, R.id.tv_addr).getText().toString());
		assertEquals("预计人数：5人", text(row, R.id.tv_users).getText().toString());
		assertEquals("出玩时间：2099-05-01 09:30", text(row, R.id.tv_playtime).getText().toString());
		assertEquals("参与：0", text(row, R.id.tv_joins).getText().toString());
		assertTrue(text(row, R.id.tv_showname).getText().toString().startsWith("邀约者"));

		assertFalse(titles(act, 1).contains(title));
		assertEquals(title + ";", titles(act, 2));
		assertEquals("他的" + me + ";", titles(act, 3));
		assertTrue(titles(act, 4).contains("去过的" + me + ";"));

		// 行打开邀约详情
		lv.performItemClick(row, 2, 0);
		// getNextStartedActivity consumes the intent, so the next check sees only the AAddInvite
		// start.
		assertEquals(ADisplayInvite.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		// + 发起邀约
		act.findViewById(R.id.btn_page_add).performClick();
		assertEquals(AAddInvite.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		org.robolectric.Robolectric.buildActivity(AInvite.class, act.getIntent()).setup().recreate();// 转屏重建
	}
}
