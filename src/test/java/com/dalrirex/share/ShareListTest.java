package com.dalrirex.share;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalrirex.AppCase;
import com.dalrirex.R;
import com.dalrirex.activity.A;
import com.dalrirex.activity.ADisplayShare;
import com.dalrirex.activity.AShare;

import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** 大家的动态：列表、赞、评论、删除回复，动态详情页与删除 */
public class ShareListTest extends AppCase {

	/** 测试准备：uid 发一条动态，返回它的 id */
	static int post(int uid, String content, String view, String extra) throws Exception {
		// content and view are encoded here, but extra is appended as given, so callers must
		// encode its values.
		String r = api("share/add", "uid=" + uid + "&content=" + URLEncoder.encode(content, "UTF-8")
				+ "&view_popedom=" + URLEncoder.encode(view, "UTF-8") + extra);
		// The response is the failure message. "exit":0 marks success.
		assertTrue(r, r.contains("\"exit\":0"));
		return JSON.parseObject(r).getJSONObject("data").getIntValue("id");
	}


	/** 一个新用户（昵称不能重复：带上手机号尾数） */
	static int user(String name) throws Exception {
		String m = newMobile();
		return newUser(m, name + m.substring(7), 1);
	}

	/** 从首页的 虾找 打开 大家的动态 */
	static AShare openShares(int me) throws Exception {
		A a = startLoggedIn(me);
		View tab = a.group.getChildAt(1);// 角标把选项卡包在一个 FrameLayout 里
		// Unwraps the tab when a badge has wrapped it.
		if (tab instanceof android.view.ViewGroup) tab = ((android.view.ViewGroup) tab).getChildAt(0);
		tab.performClick();
		// Gives the fragment switch time to finish before a2 is checked.
		idle(500);
		assertTrue("虾找 shown", a.a2.isAdded());
		a.a2.getView().findViewById(R.id.btn_share).performClick();
		AShare sh = follow(a);
		// Waits for the first page of shares to load.
		waitFor(() -> sh.mAda.getCount() > 0);
		return sh;
	}

	static int id(Map<String, Object> m) {
		// The id may arrive as a number or a string, and toString handles both.
		return Integer.parseInt(m.get("id").toString());
	}

	/** 弹出的选择列表里点第 pos 项 */
	static void pick(int pos) {
		// Uses the first ListView found in the latest dialog.
		ListView lv = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
		lv.performItemClick(null, pos, 0);
	}

	/** 点列表底部的“查看更多” */
	static void more(ListView lv) {
		int n = lv.getAdapter().getCount();
		// The "load more" footer is the adapter's last item.
		lv.getAdapter().getView(n - 1, null, lv).findViewById(R.id.xlistview_footer_content).performClick();
	}

	@SuppressWarnings("unchecked")
	static <T> T find(View v, Class<T> c) {
		// Depth first in child order. Returns the first match, or null if none is found.
		if (c.isInstance(v)) return (T) v;
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				T t = find(g.getChildAt(i), c);
				if (t != null) return t;
			}
		}
		return null;
	}

	@Test
	public void everyonesSharesNewestFirstWithoutHiddenOnes() throws Exception {
		int me = user("看客");
		int other = user("阿明");
		int open = post(other, "西湖真美[微笑]", "公开，所有人可见",
				"&addr=" + URLEncoder.encode("杭州西湖", "UTF-8") + "&addr_popedom=x&face=3&consumeusers=2&consumemoney=300");
		// The private and friends-only shares must not reach me, who is neither the author nor a
		// friend.
		post(other, "只给自己", "保密，只有自己可见", "");
		post(other, "只给好友", "好友可见", "");
		int last = post(other, "最新的一条", "公开，所有人可见", "");

		AShare sh = openShares(me);
		List<Map<String, Object>> d = sh.mAda.mData;
		assertEquals(last, id(d.get(0)));
		// The hidden shares are skipped, so the public one is second.
		assertEquals(open, id(d.get(1)));

		View row = sh.mAda.getView(1, null, new LinearLayout(sh));
		assertTrue(((TextView) row.findViewById(R.id.tv_showname)).getText().toString().startsWith("阿明"));
		assertEquals("杭州西湖", ((TextView) row.findViewById(R.id.tv_location)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.btn_location).getVisibility());
		assertEquals("2人消费300元", ((TextView) row.findViewById(R.id.tv_consume)).getText().toString());
		// A share without video hides the video view.
		assertEquals(View.GONE, row.findViewById(R.id.view_vv).getVisibility());
		// 长按复制：长按被接住，松手时不再当作点击打开详情
		assertTrue(row.findViewById(R.id.view_share_item).performLongClick());
		assertEquals("复制成功", toast());

		// 查看更多，直到最后一页：底部隐藏
		ListView lv = (ListView) sh.findViewById(R.id.listview_x);
		View footer = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).findViewById(R.id.xlistview_footer_content);
		// Capped at 50 pages so a footer that never hides cannot loop forever.
		for (int i = 0; i < 50 && footer.getVisibility() == View.VISIBLE; i++) {
			int n = sh.mAda.getCount();
			more(lv);
			// Each round waits until either more rows arrive or the footer hides.
			waitFor(() -> sh.mAda.getCount() > n || footer.getVisibility() == View.GONE);
		}
		assertEquals(View.GONE, footer.getVisibility());
		// Paging must not reorder rows that are already loaded.
		assertEquals(open, id(sh.mAda.mData.get(1)));
	}

	@Test
	public void likeCommentAndDeleteOwnReply() throws Exception {
		int me = user("看客");
		int other = user("阿明");
		int sid = post(other, "去爬山", "公开，所有人可见", "");
		api("share/add_back", "uid=" + other + "&shareid=" + sid + "&content=" + URLEncoder.encode("欢迎", "UTF-8") + "&isgood=0&backtouserid=0");

		AShare sh = openShares(me);
		assertEquals(sid, id(sh.mAda.mData.get(0)));
		View row = sh.mAda.getView(0, null, new LinearLayout(sh));

		// 赞：一次成功，第二次被拒
		row.findViewById(R.id.btn_goods).performClick();
		waitFor(() -> "1".equals(sh.mAda.mData.get(0).get("goods").toString()));
		// A second like on the same share is refused and the count stays at 1.
		row.findViewById(R.id.btn_goods).performClick();
		waitFor(() -> "已赞过".equals(toast()));
		assertEquals("1", sh.mAda.mData.get(0).get("goods").toString());

		// 评论：空内容不发，写了内容就发
		row.findViewById(R.id.btn_backs).performClick();
		idle(100);
		TextView editor = (TextView) sh.findViewById(R.id.chat_textditor_eet_editer);
		sh.findViewById(R.id.chat_textditor_btn_send).performClick();
		idle(100);
		assertEquals("请输入回复的内容！", toast());
		editor.setText("一起去[微笑]");
		sh.findViewById(R.id.chat_textditor_btn_send).performClick();
		// 2 is the existing "欢迎" plus the new reply.
		waitFor(() -> "2".equals(sh.mAda.mData.get(0).get("backs").toString()));
		String list = api("share/list", "uid=" + other + "&shareid=" + sid + "&p=1");
		assertTrue(list, list.contains("一起去[微笑]"));

		// 回复显示在动态下面；点自己的回复 → 删除 → 确认
		row = sh.mAda.getView(0, row, new LinearLayout(sh));
		LinearLayout backs = (LinearLayout) row.findViewById(R.id.view_backlist);
		assertEquals(3, backs.getChildCount());
		// The newest reply is listed first.
		assertEquals("一起去[微笑]", ((TextView) backs.getChildAt(0).findViewById(R.id.tv_content)).getText().toString());
		backs.getChildAt(0).performClick();
		idle(100);
		// Item 0 of the reply's menu deletes it, after the confirmation dialog below.
		pick(0);
		idle(100);
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.btn_pos).performClick();
		waitFor(() -> "1".equals(sh.mAda.mData.get(0).get("backs").toString()));
		list = api("share/list", "uid=" + other + "&shareid=" + sid + "&p=1");
		assertFalse(list, list.contains("一起去"));

		// 点别人的回复：回复他一个人
		row = sh.mAda.getView(0, row, new LinearLayout(sh));
		((LinearLayout) row.findViewById(R.id.view_backlist)).getChildAt(1).performClick();
		idle(100);
		assertTrue(editor.getHint().toString().startsWith("回复 阿明"));
		editor.setText("好的");
		sh.findViewById(R.id.chat_textditor_btn_send).performClick();
		waitFor(() -> "2".equals(sh.mAda.mData.get(0).get("backs").toString()));
		list = api("share/list", "uid=" + other + "&shareid=" + sid + "&p=1");
		// The server returns backtouserid as a string.
		assertTrue(list, list.contains("\"backtouserid\":\"" + other + "\",\"content\":\"好的\""));
	}

	@Test
	public void sharePageShowsRepliesPageByPageAndOwnerDeletes() throws Exception {
		int me = user("主人");
		int other = user("路人");
		int sid = post(me, "我的动态", "公开，所有人可见", "");
		// 25 replies, more than the first page of 20 shows.
		for (int i = 1; i <= 25; i++) {
			api("share/add_back", "uid=" + me + "&shareid=" + sid + "&content=r" + i + "&isgood=0&backtouserid=0");
		}
		AShare sh = openShares(me);
		sh.mAda.getView(0, null, new LinearLayout(sh)).findViewById(R.id.view_share_item).performClick();
		ADisplayShare d = follow(sh);
		waitFor(() -> d.mAda.getCount() == 1);
		List<?> back = (List<?>) d.mAda.mData.get(0).get("back");
		assertEquals(20, back.size());
		assertEquals(View.VISIBLE, d.findViewById(R.id.btn_page_txtbtn).getVisibility());
		// 更早的回复
		more((ListView) d.findViewById(R.id.listview_x));
		// Loading more brings in the remaining 5 replies, for 25 in all.
		waitFor(() -> ((List<?>) d.mAda.mData.get(0).get("back")).size() == 25);

		// 详情页里评论
		d.mAda.getView(0, null, new LinearLayout(d)).findViewById(R.id.btn_backs).performClick();
		idle(100);
		((TextView) d.findViewById(R.id.chat_textditor_eet_editer)).setText("补一句");
		d.findViewById(R.id.chat_textditor_btn_send).performClick();
		waitFor(() -> "26".equals(d.mAda.mData.get(0).get("backs").toString()));
		// The reply just written appears first.
		assertEquals("补一句", ((Map<?, ?>) ((List<?>) d.mAda.mData.get(0).get("back")).get(0)).get("content"));

		// On the owner's share this header button deletes the share, after confirmation.
		d.findViewById(R.id.btn_page_txtbtn).performClick();
		idle(100);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		waitFor(d::isFinishing);
		// After deletion the share is gone from the list.
		assertEquals("[]", JSON.parseObject(api("share/list", "uid=" + other + "&shareid=" + sid + "&p=1")).getString("data"));
	}
}
