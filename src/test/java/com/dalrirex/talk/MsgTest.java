package com.dalrirex.talk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalrirex.AppCase;
import com.dalrirex.BaseFragment;
import com.dalrirex.BaseFragmentActivity;
import com.dalrirex.R;
import com.dalrirex.activity.A;
import com.dalrirex.activity.ADisplayShare;
import com.dalrirex.activity.AMsg;
import com.dalrirex.activity.ATalk;
import com.dalrirex.tools.MyNotify;
import com.dalrirex.view.MyBadge;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** 我的消息：通知列表、打开通知、消息角标 */
public class MsgTest extends ChatCase {

	/** 角标显示的数字，隐藏时为 "" */
	static String badge(MyBadge b) throws Exception {
		// Reads MyBadge's private badgeView field, so renaming that field breaks this helper.
		Field f = MyBadge.class.getDeclaredField("badgeView");
		f.setAccessible(true);
		TextView v = (TextView) f.get(b);
		return v.getVisibility() == View.VISIBLE ? v.getText().toString() : "";
	}

	static ListView list(AMsg msg, int page) throws Exception {
		// The field is declared on BaseFragmentActivity, so it is looked up there rather than on
		// AMsg.
		Field f = BaseFragmentActivity.class.getDeclaredField("mSetFragments");
		f.setAccessible(true);
		BaseFragment fr = ((BaseFragment[]) f.get(msg))[page];
		// Returns null until the page's view is created. Callers poll until it is not null.
		return fr.v == null ? null : (ListView) fr.v.findViewById(R.id.listview_x);
	}

	static List<String> rows(ListView lv) {
		List<String> out = new ArrayList<String>();
		// Skips the header at 0 and the footer at the last position.
		for (int i = 1; i < lv.getAdapter().getCount() - 1; i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			out.add(((TextView) row.findViewById(R.id.tv_showname)).getText() + "|"
					+ ((TextView) row.findViewById(R.id.tv_content)).getText() + "|"
					+ ((TextView) row.findViewById(R.id.tv_time)).getText());
		}
		return out;
	}

	@Test
	public void notificationsListNewestFirstOpenTheirPagesAndReadingClearsTheBadge() throws Exception {
		String an = nick("阿甲"), bn = nick("阿乙");
		int a = newUser(newMobile(), an, 0);
		int b = newUser(newMobile(), bn, 1);
		int share = JSON.parseObject(api("share/add", "uid=" + a + "&content=" + URLEncoder.encode("看海", "UTF-8")))
				.getJSONObject("data").getIntValue("id");
		api("share/add_back", "uid=" + b + "&shareid=" + share + "&content=" + URLEncoder.encode("好看", "UTF-8"));
		// A comment plus a chat message give two notifications, hence badge "2".
		TalkTest.say(b, a, "你好");

		A home = startLoggedIn(a);
		waitFor(() -> badge(home.mBadge2).equals("2"));

		// 虾找页的“我的消息”按钮（A2）打开的页面
		Intent i = new Intent(home, AMsg.class);
		ActivityController<AMsg> c = Robolectric.buildActivity(AMsg.class, i).setup();
		AMsg msg = c.get();
		waitFor(() -> list(msg, 0) != null && rows(list(msg, 0)).size() == 2);
		ListView unread = list(msg, 0);
		// Newest first: the chat message was sent after the comment.
		assertEquals(bn + "|" + bn + "：你好|刚刚", rows(unread).get(0));
		assertEquals(bn + "|" + bn + " 评论了您的动态：好看|刚刚", rows(unread).get(1));
		((android.view.ViewGroup) msg.findViewById(R.id.view_fragment_tab)).getChildAt(1).performClick();
		waitFor(() -> list(msg, 1) != null && rows(list(msg, 1)).size() == 2);

		// Position 1 is the first row after the header. The chat row opens ATalk and the comment
		// row opens the share.
		unread.performItemClick(null, 1, 0);
		Intent talk = shadowOf(msg).getNextStartedActivity();
		assertEquals(ATalk.class.getName(), talk.getComponent().getClassName());
		assertEquals(b, talk.getIntExtra("userid", 0));
		unread.performItemClick(null, 2, 0);
		Intent sh = shadowOf(msg).getNextStartedActivity();
		assertEquals(ADisplayShare.class.getName(), sh.getComponent().getClassName());
		assertEquals(share, sh.getIntExtra("shareid", 0));

		// Leaving the page marks everything read, which hides the badge.
		c.pause().stop().destroy();
		assertEquals("", badge(home.mBadge2));

		// 新来的阿丁评论、阿乙又写来，推送到了两次；再打开：每条未读一行，缓存里已有的阿乙和阿丁都有名字
		String dn = nick("阿丁"), dr = dn + "|" + dn + " 评论了您的动态：真美|刚刚";
		int d = newUser(newMobile(), dn, 1);
		api("share/add_back", "uid=" + d + "&shareid=" + share + "&content=" + URLEncoder.encode("真美", "UTF-8"));
		TalkTest.say(b, a, "再见");
		MyNotify.getNewNotify("");
		waitFor(() -> badge(home.mBadge2).equals("2"));
		// A second push with nothing new must not add rows twice.
		MyNotify.getNewNotify("");
		idle(10);
		AMsg again = Robolectric.buildActivity(AMsg.class, i).setup().get();
		waitFor(() -> list(again, 0) != null && rows(list(again, 0)).contains(dr));
		// Exactly two rows, newest first; the first push's rows are not repeated.
		assertEquals(java.util.Arrays.asList(bn + "|" + bn + "：再见|刚刚", dr), rows(list(again, 0)));
		// Recreating the page, as on rotation, must not fail.
		Robolectric.buildActivity(AMsg.class, i).setup().recreate();// 转屏重建
	}
}
