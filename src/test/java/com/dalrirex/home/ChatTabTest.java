package com.dalrirex.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrirex.AppCase;
import com.dalrirex.R;
import com.dalrirex.activity.A;
import com.dalrirex.activity.ATalk;
import com.dalrirex.activity.AUserFavUsersAndFans;
import com.dalrirex.model.ModelTalk;
import com.dalrirex.view.MyEdittext;
import com.dalrirex.model.VoTalk;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** 虾聊：最近聊天、我的关注、我的粉丝 */
public class ChatTabTest extends AppCase {

	/** root 下正在显示的列表 */
	public static ListView shownList(View root) {
		// Depth-first, so the first shown ListView wins. isShown is false if any ancestor is
		// hidden, which skips lists on inactive tabs.
		if (root instanceof ListView && root.isShown()) return (ListView) root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				ListView l = shownList(((ViewGroup) root).getChildAt(i));
				if (l != null) return l;
			}
		}
		return null;
	}

	/** 列表各行的 显示名 或 字母:显示名（有字母头时） */
	public static List<String> rows(ListView lv) {
		// Create row views before reading them.
		shadowOf(lv).populateItems();
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < lv.getChildCount(); i++) {
			TextView name = (TextView) lv.getChildAt(i).findViewById(R.id.tv_showname);
			TextView alpha = (TextView) lv.getChildAt(i).findViewById(R.id.alpha);
			// Header and footer rows lack tv_showname and are skipped. A row that has a name must
			// also have an alpha view.
			if (name == null) continue;
			list.add((alpha.getVisibility() == View.VISIBLE ? alpha.getText() + ":" : "") + name.getText());
		}
		return list;
	}

	/** A4 里标题为 title 的选项卡 */
	public static void clickLabel(View root, String title) {
		ViewGroup tabs = (ViewGroup) root.findViewById(R.id.view_fragment_tab);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			// Every child of view_fragment_tab must be a TextView. Every child with a matching
			// title is clicked.
			if (((TextView) tabs.getChildAt(i)).getText().toString().equals(title)) tabs.getChildAt(i).performClick();
		}
		idle(100);
	}

	@Test
	public void chatTabListsRecentChatsFollowsAndFans() throws Exception {
		String n = String.valueOf(System.nanoTime() % 100000);
		int me = newUser(newMobile(), "我" + n, 1);
		int a1 = newUser(newMobile(), "阿明" + n, 1), z = newUser(newMobile(), "Zed" + n, 2);
		int fan = newUser(newMobile(), "粉丝" + n, 2);
		api("user/add_fav", "uid=" + me + "&userid=" + z);
		api("user/add_fav", "uid=" + me + "&userid=" + a1);
		api("user/add_fav", "uid=" + fan + "&userid=" + me);
		api("talk/add", "uid=" + z + "&codeid=" + me + "&content=hi");
		// An empty chat history leaves Zed as the only recent chat.
		com.dalrirex.tools.MyFile.writeCache("talkhistory", "");
		A a = startLoggedIn(me);
		// 收到的私信进了本机的聊天记录（应用自己的调用）
		final List<VoTalk> got = new ArrayList<VoTalk>();
		// Fetch Zed's message and record the chat the way the app does, so the recent list has
		// something to show.
		ModelTalk.getInstance().getNewList(got, z, ModelTalk.TYPE_DOWN, new Handler());
		waitFor(() -> got.size() == 1);
		ModelTalk.getInstance().addHistory(z);

		HomeTabsTest.tab(a, 3).performClick();
		idle(100);
		View v = a.a4.getView();
		waitFor(() -> rows(shownList(v)).equals(java.util.Arrays.asList("Zed" + n)));
		// Position 1 is the first data row after the header.
		shownList(v).performItemClick(null, 1, 0);
		Intent talk = shadowOf(a).getNextStartedActivity();
		assertEquals(ATalk.class.getName(), talk.getComponent().getClassName());
		assertEquals(z, talk.getIntExtra("userid", 0));

		clickLabel(v, "我的关注");
		waitFor(() -> rows(shownList(v)).size() == 2);
		assertEquals(java.util.Arrays.asList("A:阿明" + n, "Z:Zed" + n), rows(shownList(v)));
		// 搜索框只留下匹配的
		MyEdittext search = (MyEdittext) ((View) shownList(v).getParent()).findViewById(R.id.ed_search);
		// Filtering takes effect at once, so no wait is needed.
		search.mEdit.setText("Zed");
		assertEquals(java.util.Arrays.asList("Z:Zed" + n), rows(shownList(v)));
		shownList(v).performItemClick(null, 1, 0);
		assertEquals(z, shadowOf(a).getNextStartedActivity().getIntExtra("userid", 0));

		clickLabel(v, "我的粉丝");
		waitFor(() -> rows(shownList(v)).size() == 1);
		shownList(v).performItemClick(null, 1, 0);
		assertEquals(fan, shadowOf(a).getNextStartedActivity().getIntExtra("userid", 0));

		v.findViewById(R.id.btn_page_list).performClick();
		Intent list = shadowOf(a).getNextStartedActivity();
		assertEquals(AUserFavUsersAndFans.class.getName(), list.getComponent().getClassName());
	}
}
