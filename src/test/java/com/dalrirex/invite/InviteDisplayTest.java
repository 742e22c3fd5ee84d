package com.dalrirex.invite;

import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrirex.AppCase;
import com.dalrirex.BaseConf;
import com.dalrirex.R;
import com.dalrirex.activity.ADisplayInvite;
import com.dalrirex.activity.AInvite;
import com.dalrirex.fragment.FrDisplayInviteBack;

import java.net.URLEncoder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** 邀约详情：信息、报名的人、回复；报名/取消报名；回复 */
public class InviteDisplayTest extends AppCase {

	/** 报名头像的个数 */
	static int joins(View fr) {
		// Avatars sit in row layouts inside view_joinlist, so the count sums every row's children;
		// each child of view_joinlist must be a LinearLayout or the cast fails.
		LinearLayout list = (LinearLayout) fr.findViewById(R.id.view_joinlist);
		int n = 0;
		for (int i = 0; i < list.getChildCount(); i++) n += ((LinearLayout) list.getChildAt(i)).getChildCount();
		return n;
	}


	static String text(View fr, int id) {
		return ((TextView) fr.findViewById(id)).getText().toString();
	}

	@Test
	public void pageShowsInviteAndJoinToggleAndReply() throws Exception {
		// The nanoTime suffix keeps nicknames apart between runs against the same server.
		int other = newUser(newMobile(), "发起人" + System.nanoTime() % 10000, 1);
		int me = newUser(newMobile(), "我" + System.nanoTime() % 10000, 0);
		// Putting my id in the title makes the invite's row unique in the shared list.
		int id = InviteListTest.addInvite(other, "爬山" + me, "2099-06-01 08:00");
		// The organiser joins and replies first, so the page opens with one avatar and one reply.
		api("invite/add_join", "uid=" + other + "&inviteid=" + id);
		api("invite/add_back", "uid=" + other + "&inviteid=" + id + "&backtouserid=0&content=" + URLEncoder.encode("都来", "UTF-8"));

		AInvite list = InviteListTest.openInvites(me);
		ListView lv = InviteListTest.list(list, 0);
		// The adapter also counts a header and a footer, so more than 2 means at least one invite
		// has loaded.
		waitFor(() -> lv.getAdapter().getCount() > 2);
		// Position 1 is the first data row, just after the header.
		lv.performItemClick(null, 1, 0);
		ADisplayInvite act = follow(list);
		View fr = InviteListTest.frView(act, 0);
		// 支持库把碎片的视图包在一层 FrameLayout 里：等碎片自己的视图（数据加载完才显示）
		waitFor(() -> ((ViewGroup) fr).getChildAt(0).getVisibility() == View.VISIBLE);
		assertEquals("爬山" + me, text(fr, R.id.tv_title));
		// "c" is the content addInvite always sends.
		assertEquals("c", text(fr, R.id.tv_content));
		assertEquals("出玩时间：2099-06-01 08:00", text(fr, R.id.tv_playtime));
		assertEquals(1, joins(fr));
		LinearLayout backs = (LinearLayout) fr.findViewById(R.id.view_backlist);
		assertEquals(1, backs.getChildCount());
		assertEquals("都来", text(backs.getChildAt(0), R.id.tv_content));

		// 报名，再取消
		fr.findViewById(R.id.btn_join).performClick();
		waitFor(() -> "报名成功！".equals(toast()));
		// My own join adds my avatar: 1 before, 2 after.
		assertEquals(2, joins(fr));
		assertEquals("取消报名", text(fr, R.id.btn_join));
		fr.findViewById(R.id.btn_join).performClick();
		waitFor(() -> "已取消报名！".equals(toast()));
		assertEquals(1, joins(fr));
		assertEquals("马上报名", text(fr, R.id.btn_join));

		// 回复
		fr.findViewById(R.id.btn_back).performClick();
		((TextView) fr.findViewById(R.id.chat_textditor_eet_editer)).setText("我也去");
		fr.findViewById(R.id.chat_textditor_btn_send).performClick();
		waitFor(() -> backs.getChildCount() == 2);
		assertEquals("回复成功！", toast());
		// The new reply is at index 0, so replies are shown newest first.
		assertEquals("我也去", text(backs.getChildAt(0), R.id.tv_content));
		// The reply must also be stored on the server, not just drawn locally.
		assertTrue(api("invite/list_back", "uid=" + me + "&inviteid=" + id).contains("我也去"));
	}

	@Test
	public void unknownInviteAndEmptyReply() throws Exception {
		BaseConf.userid = newUser(newMobile(), "看客" + System.nanoTime() % 10000, 0);
		ADisplayInvite act = Robolectric.buildActivity(ADisplayInvite.class,
				new Intent().putExtra("inviteid", 987654)).setup().get();
		// An invite id the server does not know must make the page close itself.
		waitFor(() -> act.isFinishing());
		assertEquals("该内容已不存在！", toast());

		int id = InviteListTest.addInvite(BaseConf.userid, "空回复", "2099-06-01 08:00");
		ADisplayInvite act2 = Robolectric.buildActivity(ADisplayInvite.class,
				new Intent().putExtra("inviteid", id)).setup().get();
		View fr = InviteListTest.frView(act2, 0);
		waitFor(() -> fr.getVisibility() == View.VISIBLE);
		fr.findViewById(R.id.btn_back).performClick();
		fr.findViewById(R.id.chat_textditor_btn_send).performClick();
		// No request goes out for an empty reply, so a short idle is enough before the toast
		// check.
		idle(10);
		assertEquals("您还是说点什么吧！", toast());
		assertEquals(0, ((LinearLayout) fr.findViewById(R.id.view_backlist)).getChildCount());
		// This only has to survive being rebuilt from the same intent.
		Robolectric.buildActivity(ADisplayInvite.class, act2.getIntent()).setup().recreate();// 转屏重建
	}

	@Test
	public void theRepliesListAnswersTheTappedReply() throws Exception {
		int other = newUser(newMobile(), "答者" + System.nanoTime() % 10000, 1);
		BaseConf.userid = newUser(newMobile(), "问者" + System.nanoTime() % 10000, 0);
		int id = InviteListTest.addInvite(other, "划船", "2099-06-01 08:00");
		api("invite/add_back", "uid=" + other + "&inviteid=" + id + "&backtouserid=0&content=hi");
		// The replies fragment is created with the invite id and hosted in a bare
		// FragmentActivity, apart from the detail page.
		FrDisplayInviteBack fr = new FrDisplayInviteBack(id);
		ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).setup();
		c.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fr).commit();
		idle(10);
		ListView lv = (ListView) fr.getView().findViewById(R.id.listview_x);
		// 3 rows: header, the one reply, footer.
		waitFor(() -> lv.getAdapter().getCount() == 3);
		lv.performItemClick(null, 1, 0);
		((TextView) fr.getView().findViewById(R.id.chat_textditor_eet_editer)).setText("带上我");
		fr.getView().findViewById(R.id.chat_textditor_btn_send).performClick();
		waitFor(() -> "回复成功！".equals(toast()));
		// This substring depends on the server's key order and on it sending the id as a quoted
		// string.
		assertTrue(api("invite/list_back", "uid=" + other + "&inviteid=" + id).contains("\"backtouserid\":\"" + other + "\",\"content\":\"带上我\""));
		c.recreate();// 转屏重建
	}
}
