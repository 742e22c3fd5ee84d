package com.dalrirex.talk;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrirex.R;
import com.dalrirex.activity.A;
import com.dalrirex.activity.ATalk;
import com.dalrirex.activity.home.A4;
import com.dalrirex.fragment.FrListTalkHistory;
import com.dalrirex.model.ModelTalk;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/** 最近聊天：每人一行（最后一条、时间、未读数），未读数进虾聊角标，打开聊天即已读 */
public class TalkHistoryTest extends ChatCase {

	/** 最近聊天的行：名字|最后一条|时间|未读数（不显示时为 ""） */
	static List<String> rows(FrListTalkHistory fr) {
		List<String> out = new ArrayList<String>();
		// Returns an empty list until the page and its view exist, so waitFor can poll it.
		if (fr == null || fr.v == null) return out;
		ListView lv = (ListView) fr.v.findViewById(R.id.listview_x);
		// The header at 0 and the footer at the end are skipped.
		for (int i = 1; i < lv.getAdapter().getCount() - 1; i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			TextView num = (TextView) row.findViewById(R.id.tv_num);
			out.add(((TextView) row.findViewById(R.id.tv_showname)).getText() + "|"
					+ ((TextView) row.findViewById(R.id.tv_content)).getText() + "|"
					+ ((TextView) row.findViewById(R.id.tv_time)).getText() + "|"
					+ (num.getVisibility() == View.VISIBLE ? num.getText() : ""));
		}
		return out;
	}

	@Test
	public void oneRowAPersonWithLastMessageTimeAndUnreadThatFeedTheBadgeUntilTheTalkIsOpened() throws Exception {
		String an = nick("阿甲"), bn = nick("阿乙"), cn = nick("阿丙");
		int a = newUser(newMobile(), an, 0);
		int b = newUser(newMobile(), bn, 1);
		int c = newUser(newMobile(), cn, 1);
		A home = startLoggedIn(a);

		// 给阿丙写一句
		ATalk tc = TalkTest.openTalkFromProfile(c, cn);
		((TextView) tc.findViewById(R.id.chat_textditor_eet_editer)).setText("你好");
		tc.findViewById(R.id.chat_textditor_btn_send).performClick();
		// Waits until the cached message has a positive id, meaning the send went through.
		waitFor(() -> ModelTalk.getInstance().getCacheList(c, false).size() == 1 && ModelTalk.getInstance().getCacheList(c, false).get(0).id > 0);
		tc.finish();
		// 阿乙写来两句，进过和阿乙的聊天（两句从服务器取到缓存）
		TalkTest.say(b, a, "早");
		TalkTest.say(b, a, "在吗");
		ATalk tb = TalkTest.openTalkFromProfile(b, bn);
		waitFor(() -> TalkTest.shown(tb).size() == 2);
		tb.finish();

		// 虾聊 → 最近聊天：最近聊过的在前
		((android.view.ViewGroup) home.group.getChildAt(3)).getChildAt(0).performClick();// 角标把选项卡包在一层里
		waitFor(() -> rows(((A4) home.a4).mFragmentsHistoryTalk).size() == 2);
		FrListTalkHistory fr = ((A4) home.a4).mFragmentsHistoryTalk;
		// Most recent chat comes first, and both of 阿乙's messages are still unread.
		assertEquals(bn + "|" + bn + "：在吗|刚刚|2", rows(fr).get(0));
		// My own last message shows "我：" and no unread count.
		assertEquals(cn + "|我：你好|刚刚|", rows(fr).get(1));
		// The tab badge shows the same 2 unread.
		assertEquals("2", MsgTest.badge(home.mBadge4));

		// 点阿乙那一行打开聊天，读过后回到虾聊：未读和角标都没了
		ListView lv = (ListView) fr.v.findViewById(R.id.listview_x);
		lv.performItemClick(null, 1, 0);
		Intent i = shadowOf(home).getNextStartedActivity();
		assertEquals(b, i.getIntExtra("userid", 0));
		ATalk again = Robolectric.buildActivity(ATalk.class, i).setup().get();
		waitFor(() -> TalkTest.shown(again).size() == 2);
		// The home page is not resumed by the activity switch here, so onResume is called by hand
		// to reload the list.
		home.a4.onResume();
		// The first row no longer shows an unread count.
		waitFor(() -> rows(fr).size() == 2 && rows(fr).get(0).endsWith("刚刚|"));
		assertEquals("", MsgTest.badge(home.mBadge4));
	}
}
