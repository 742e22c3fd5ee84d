package com.dalrirex.home;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrirex.AppCase;
import com.dalrirex.R;
import com.dalrirex.activity.A;
import com.dalrirex.code.CodeNotifyNum;
import com.dalrirex.tools.MyFile;

import org.junit.Test;

/** 未读角标：启动时取新通知，数到 虾找、虾聊 标签和 消息 按钮上 */
public class BadgeTest extends AppCase {

	/** 盖在 target 上的角标（BadgeView 与 target 同在一个 FrameLayout 里） */
	static TextView badge(View target) {
		// Assumes the badge is the second child of target's parent.
		return (TextView) ((ViewGroup) target.getParent()).getChildAt(1);
	}

	@Test
	public void newNotificationsAreCountedOntoTheBadges() throws Exception {
		MyFile.writeCache("msg", "");
		String n = String.valueOf(System.nanoTime() % 100000);
		int me = newUser(newMobile(), "角标" + n, 1), other = newUser(newMobile(), "别人" + n, 2);
		String share = api("share/add", "uid=" + me + "&content=x");
		int shareid = com.alibaba.fastjson.JSON.parseObject(share).getJSONObject("data").getIntValue("id");
		// A comment, an empty-content like (isgood=1) and a message make three notifications. Only
		// the message counts toward mTalk.
		api("share/add_back", "uid=" + other + "&shareid=" + shareid + "&content=nice&isgood=0");
		api("share/add_back", "uid=" + other + "&shareid=" + shareid + "&content=&isgood=1");
		api("talk/add", "uid=" + other + "&codeid=" + me + "&content=hi");

		A a = startLoggedIn(me);
		waitFor(() -> CodeNotifyNum.mMsg == 3);
		assertEquals(1, CodeNotifyNum.mTalk);
		TextView find = badge(HomeTabsTest.tab(a, 1)), chat = badge(HomeTabsTest.tab(a, 3));
		assertEquals(View.VISIBLE, find.getVisibility());
		assertEquals("3", find.getText().toString());
		assertEquals("1", chat.getText().toString());
		assertEquals(View.VISIBLE, chat.getVisibility());

		HomeTabsTest.tab(a, 1).performClick();
		idle(100);
		TextView msg = badge(a.a2.getView().findViewById(R.id.btn_msg));
		assertEquals("3", msg.getText().toString());
		assertEquals(View.VISIBLE, msg.getVisibility());

		// 再取时只取上次之后的新通知（lastid），不重复计数
		api("talk/add", "uid=" + other + "&codeid=" + me + "&content=again");
		com.dalrirex.tools.MyNotify.getNewNotify("");
		waitFor(() -> CodeNotifyNum.mTalk == 2);
		// Give the badge views time to redraw after the count changes.
		idle(500);
		// 3 + 1 = 4. Refetching from the start would count more.
		assertEquals(4, CodeNotifyNum.mMsg);
		assertEquals("4", msg.getText().toString());

		// 没有新通知时角标隐藏
		CodeNotifyNum.mMsg = 0;
		// A zero count must hide every badge.
		CodeNotifyNum.setMsg();
		assertEquals(View.GONE, find.getVisibility());
		assertEquals(View.GONE, msg.getVisibility());
	}
}
