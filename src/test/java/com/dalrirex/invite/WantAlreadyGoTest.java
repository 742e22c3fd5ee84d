package com.dalrirex.invite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrirex.AppCase;
import com.dalrirex.BaseConf;
import com.dalrirex.R;
import com.dalrirex.activity.A;
import com.dalrirex.activity.ADisplayWantAlreadyGo;
import com.dalrirex.activity.ASendSms;
import com.dalrirex.activity.AWantAlreadyGo;
import com.dalrirex.view.MyEdittext;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** 虾找 → 大家想去/去过的地方：按人数排的列表、搜索、地点页（想去的人、报名、回复） */
public class WantAlreadyGoTest extends AppCase {

	/** 用户在资料里填想去（want）或去过的地点 */
	static void places(int uid, boolean want, String... names) throws Exception {
		String s = "";
		// Places are joined with "|||", each a JSON object with city 丽江 and type 4; names are
		// inserted unescaped, so they must not contain quotes.
		for (String n : names) s += (s.isEmpty() ? "" : "|||") + "{\"name\":\"" + n + "\",\"city\":\"丽江\",\"type\":4}";
		api("user/save_info", "uid=" + uid + "&" + (want ? "wantgo" : "alreadygo") + "=" + URLEncoder.encode(s, "UTF-8"));
	}

	static String row(ListView lv, int pos, int id) {
		return ((TextView) lv.getAdapter().getView(pos, null, lv).findViewById(id)).getText().toString();
	}

	/** 列表里各行的地名 */
	static String names(ListView lv) {
		String s = "";
		// Skips the header (position 0) and the footer (last position).
		for (int i = 1; i < lv.getAdapter().getCount() - 1; i++) s += row(lv, i, R.id.tv_title) + ";";
		return s;
	}

	static int c(ListView lv, int pos) {
		// parseInt throws if the label text changes format.
		return Integer.parseInt(row(lv, pos, R.id.tv_c).replace("虾友数：", ""));
	}

	/** 首页 → 虾找 → 想去(0)/去过(1) */
	static AWantAlreadyGo open(A a, int typeid) throws Exception {
		InviteListTest.byText(a.findViewById(R.id.view_tabs), "虾找").performClick();
		idle(100);
		a.findViewById(typeid == 0 ? R.id.btn_wantgo : R.id.btn_alreadygo).performClick();
		return follow(a);
	}

	@Test
	public void placesListedByCountSearchedAndOpened() throws Exception {
		// The run-unique key k ties every place to this run so the search can single them out.
		String k = "古镇" + System.nanoTime() % 100000;
		int me = newUser(newMobile(), "旅人" + k, 0);
		for (int i = 0; i < 3; i++) places(newUser(newMobile(), "想去" + k + i, i % 2), true, k + "A", i == 0 ? k + "B" : k + "A");
		places(me, false, k + "C");
		// These 20 names hold only k's digits, not k itself, so they fill a page without matching
		// the search.
		String[] more = new String[20];// 多出一页
		for (int i = 0; i < 20; i++) more[i] = "别处" + i + "-" + k.substring(2);
		places(newUser(newMobile(), "多地" + k, 1), true, more);

		A a = startLoggedIn(me);
		AWantAlreadyGo act = open(a, 0);
		View fr = InviteListTest.frView(act, 0);
		ListView lv = (ListView) fr.findViewById(R.id.listview_x);
		waitFor(() -> lv.getAdapter().getCount() > 2);
		idle(100);
		// The adapter can hold data before rows are laid out; this confirms rows are laid out.
		assertTrue(lv.getChildCount() > 2); // 列表已按新数据排出行
		String all = names(lv);
		assertTrue(all.indexOf(k + "A;") < all.indexOf(k + "B;"));
		assertFalse(all.contains(k + "C"));
		// Counts must never increase down the list.
		for (int i = 2; i < lv.getAdapter().getCount() - 1; i++) assertTrue(c(lv, i - 1) >= c(lv, i));

		// 搜索
		((MyEdittext) fr.findViewById(R.id.ed_search)).mEdit.setText(k);
		waitFor(() -> names(lv).equals(k + "A;" + k + "B;"));
		assertEquals("虾友数：3", row(lv, 1, R.id.tv_c));
		assertEquals("丽江", row(lv, 1, R.id.tv_city));
		// 搜索中看下一页：显示的仍是搜索结果
		View footer = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		footer.findViewById(R.id.xlistview_footer_content).performClick();
		waitFor(() -> footer.findViewById(R.id.xlistview_footer_progressbar).getVisibility() == View.GONE);
		// Loading more during a search must keep only the matching places.
		assertEquals(k + "A;" + k + "B;", names(lv));

		// 去过的地方
		AWantAlreadyGo been = open(a, 1);
		// Opened as type 1, the page shows its second tab's fragment.
		ListView lv2 = (ListView) InviteListTest.frView(been, 1).findViewById(R.id.listview_x);
		waitFor(() -> names(lv2).contains(k + "C;"));
		assertEquals("大家去过的地方", ((TextView) been.findViewById(R.id.tv_page_title)).getText().toString());

		// 行打开地点
		lv.performItemClick(null, 1, 0);
		Intent open = shadowOf(act).getNextStartedActivity();
		assertEquals(ADisplayWantAlreadyGo.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getIntExtra("id", 0) > 0);
		Robolectric.buildActivity(AWantAlreadyGo.class, act.getIntent()).setup().recreate();// 转屏重建
	}

	@Test
	public void placePageShowsPeopleJoinAndReply() throws Exception {
		String k = "雪山" + System.nanoTime() % 100000;
		int me = newUser(newMobile(), "游客" + k, 0);
		// One other user has been to k, so the place page starts with one avatar.
		places(newUser(newMobile(), "去过" + k, 1), false, k);
		AWantAlreadyGo list = open(startLoggedIn(me), 1);
		View lfr = InviteListTest.frView(list, 1);
		ListView lv = (ListView) lfr.findViewById(R.id.listview_x);
		waitFor(() -> lv.getAdapter().getCount() > 2);
		((MyEdittext) lfr.findViewById(R.id.ed_search)).mEdit.setText(k);
		waitFor(() -> names(lv).equals(k + ";"));
		lv.performItemClick(null, 1, 0);
		ADisplayWantAlreadyGo act = follow(list);
		View fr = InviteListTest.frView(act, 0);
		// The view can be visible before the people load, so this also waits for the avatar.
		waitFor(() -> fr.getVisibility() == View.VISIBLE && InviteDisplayTest.joins(fr) == 1);
		assertEquals(k, ((TextView) act.findViewById(R.id.tv_page_title)).getText().toString());
		assertEquals("马上报名", ((TextView) fr.findViewById(R.id.btn_join)).getText().toString());

		fr.findViewById(R.id.btn_join).performClick();
		waitFor(() -> "报名成功！".equals(toast()));
		assertEquals(2, InviteDisplayTest.joins(fr));
		assertEquals("取消报名", ((TextView) fr.findViewById(R.id.btn_join)).getText().toString());

		fr.findViewById(R.id.btn_back).performClick();
		((TextView) fr.findViewById(R.id.chat_textditor_eet_editer)).setText("风景很好");
		fr.findViewById(R.id.chat_textditor_btn_send).performClick();
		LinearLayout backs = (LinearLayout) fr.findViewById(R.id.view_backlist);
		waitFor(() -> backs.getChildCount() == 1);
		assertEquals("风景很好", ((TextView) backs.getChildAt(0).findViewById(R.id.tv_content)).getText().toString());

		// 再打开：服务器记着报名的人和回复
		ActivityController<ADisplayWantAlreadyGo> ctl = Robolectric.buildActivity(ADisplayWantAlreadyGo.class,
				act.getIntent()).setup();
		ADisplayWantAlreadyGo again = ctl.get();
		View fr2 = InviteListTest.frView(again, 0);
		waitFor(() -> fr2.getVisibility() == View.VISIBLE && InviteDisplayTest.joins(fr2) == 2);
		assertEquals(1, ((LinearLayout) fr2.findViewById(R.id.view_backlist)).getChildCount());
		assertEquals("取消报名", ((TextView) fr2.findViewById(R.id.btn_join)).getText().toString());

		// 邀请：从联系人选择页回来，选中的人转到发短信页
		HashMap<String, Object> c = new HashMap<String, Object>();
		c.put("name", "小王");
		c.put("mobile", "13900001111");
		// The picked contacts come back through this static list, which is read on resume; each
		// entry holds "name" and "mobile".
		BaseConf.mListHashmap = new ArrayList<HashMap<String, Object>>(Arrays.asList(c));
		// Pausing and resuming mimics returning from the contact picker.
		ctl.pause().resume();
		Intent sms = shadowOf(again).getNextStartedActivity();
		assertEquals(ASendSms.class.getName(), sms.getComponent().getClassName());
		// Only the numbers are passed on, not the names.
		assertArrayEquals(new String[] { "13900001111" }, sms.getStringArrayExtra("mobiles"));
		ctl.recreate();// 转屏重建
	}
}
