package com.dalrirex.talk;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrirex.AppCase;
import com.dalrirex.BaseConf;
import com.dalrirex.R;
import com.dalrirex.activity.ADisplayUser;
import com.dalrirex.activity.ATalk;
import com.dalrirex.model.ModelTalk;
import com.dalrirex.model.VoTalk;
import com.dalrirex.tools.MyFile;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** 聊天：发文字、收对方的消息、拉黑后不能交流 */
public class TalkTest extends ChatCase {

	/** 从 b 的资料页点“聊天”打开 ATalk，等标题显示对方 */
	static ATalk openTalkFromProfile(int b, String name) throws Exception {
		// Builds the profile page for user b; the chat is opened from its btn_talk, as a user
		// would do it.
		ADisplayUser profile = Robolectric.buildActivity(ADisplayUser.class,
				new Intent().putExtra("userid", b)).setup().get();
		// btn_talk may not exist yet when the page starts, so the test waits for it before
		// clicking.
		waitFor(() -> profile.findViewById(R.id.btn_talk) != null);
		profile.findViewById(R.id.btn_talk).performClick();
		ATalk talk = follow(profile);
		// The title must match b's name before the chat page is handed back, which shows it was
		// opened for b.
		waitFor(() -> name.equals(((TextView) talk.findViewById(R.id.tv_page_title)).getText().toString()));
		return talk;
	}

	/** 列表里显示的消息文字（左右两侧的行） */
	static List<String> shown(ATalk talk) {
		ListView lv = (ListView) talk.findViewById(R.id.listview_x);
		// The list is measured and laid out at 480x8000 before its adapter is asked for rows.
		lv.measure(0, 0);
		lv.layout(0, 0, 480, 8000);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			// Rows without tv_content (such as the footer) are skipped. View type 0 is the other
			// side ("L:"); any other type is one's own ("R:").
			if (row != null && row.findViewById(R.id.tv_content) != null)
				out.add((lv.getAdapter().getItemViewType(i) == 0 ? "L:" : "R:")
						+ ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
		}
		return out;
	}

	@Test
	public void sendTextWithEmojiShowsItKeepsItAndListsTheChat() throws Exception {
		String an = nick("阿甲"), bn = nick("阿乙");
		int a = newUser(newMobile(), an, 0);
		int b = newUser(newMobile(), bn, 1);
		startLoggedIn(a);
		ATalk talk = openTalkFromProfile(b, bn);
		// view_back is shown while the pair may talk. The blocked case below expects GONE.
		assertEquals(View.VISIBLE, talk.findViewById(R.id.view_back).getVisibility());

		TextView editor = (TextView) talk.findViewById(R.id.chat_textditor_eet_editer);
		editor.setText("你好[微笑]");
		talk.findViewById(R.id.chat_textditor_btn_send).performClick();
		idle(100);
		// A successful send empties the editor.
		assertEquals("", editor.getText().toString());
		assertTrue(shown(talk).toString(), shown(talk).contains("R:你好[微笑]"));

		// The server must hold the message when asked from b's side (uid=b, codeid=a).
		waitFor(() -> api("talk/list", "uid=" + b + "&codeid=" + a + "&lastid=0&type=down").contains("你好[微笑]"));
		// b's local cache must hold exactly this message with an id above 0.
		waitFor(() -> {
			List<VoTalk> cache = ModelTalk.getInstance().getCacheList(b, false);
			return cache.size() == 1 && cache.get(0).id > 0 && "你好[微笑]".equals(cache.get(0).content);
		});
		// The first entry of talkhistory is b, the latest chat.
		assertEquals(String.valueOf(b), MyFile.readCache("talkhistory").split(",")[0]);
	}

	static void say(int from, int to, String text) throws Exception {
		api("talk/add", "uid=" + from + "&codeid=" + to + "&content=" + java.net.URLEncoder.encode(text, "UTF-8"));
	}

	@Test
	public void friendsMessagesComeFromTheServerOlderOnPullDownNewerOnPullUp() throws Exception {
		String an = nick("阿甲"), bn = nick("阿乙");
		int a = newUser(newMobile(), an, 0);
		int b = newUser(newMobile(), bn, 1);
		// 21 messages is one more than the 20 shown at first. So the first load holds m2..m21, and
		// a pull-down adds only m1.
		for (int i = 1; i <= 21; i++) say(b, a, "m" + i);
		startLoggedIn(a);
		ATalk talk = openTalkFromProfile(b, bn);
		waitFor(() -> shown(talk).size() == 20);
		assertEquals("L:m2", shown(talk).get(0));
		assertEquals("L:m21", shown(talk).get(19));

		((com.dalrirex.view.xlistview.XListView) talk.findViewById(R.id.listview_x)).refreshHeader();
		waitFor(() -> shown(talk).size() == 21);
		assertEquals("L:m1", shown(talk).get(0));

		say(b, a, "新消息");
		ListView lv = (ListView) talk.findViewById(R.id.listview_x);
		// Clicking the footer row asks for messages newer than the last one shown.
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).findViewById(R.id.xlistview_footer_content).performClick();
		waitFor(() -> shown(talk).size() == 22);
		assertEquals("L:新消息", shown(talk).get(21));
	}

	@Test
	public void blockedPairGetsNoInputAndTheServerRefusesALateMessage() throws Exception {
		String an = nick("阿甲"), bn = nick("阿乙");
		int a = newUser(newMobile(), an, 0);
		int b = newUser(newMobile(), bn, 1);
		String cn = nick("阿丙");
		int c = newUser(newMobile(), cn, 1);
		// b blocks a before a opens the chat, so the page starts with the input hidden.
		api("user/add_black", "uid=" + b + "&codeid=" + a);
		startLoggedIn(a);
		ATalk talk = openTalkFromProfile(b, bn);
		waitFor(() -> "您现在不能和对方进行交流。".equals(((TextView) talk.findViewById(R.id.tv_tip)).getText().toString()));
		assertEquals(View.GONE, talk.findViewById(R.id.view_back).getVisibility());

		// 打开后才被拉黑：服务器拒收，提示它的 msg
		ATalk talk2 = openTalkFromProfile(c, cn);
		// c blocks a only after the page is open, so the input is still there. The send is then
		// refused by the server.
		api("user/add_black", "uid=" + c + "&codeid=" + a);
		((TextView) talk2.findViewById(R.id.chat_textditor_eet_editer)).setText("在吗");
		talk2.findViewById(R.id.chat_textditor_btn_send).performClick();
		waitFor(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null && "对方不接收您的消息！".equals(
				((TextView) org.robolectric.shadows.ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString()));
		// A refused message is never stored.
		assertFalse(api("talk/list", "uid=" + c + "&codeid=" + a + "&lastid=0&type=down").contains("在吗"));
	}
}
