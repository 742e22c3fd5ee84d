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
public class TalkTest extends AppCase {

	/** 从 b 的资料页点“聊天”打开 ATalk，等标题显示对方 */
	static ATalk openTalkFromProfile(int b, String name) throws Exception {
		ADisplayUser profile = Robolectric.buildActivity(ADisplayUser.class,
				new Intent().putExtra("userid", b)).setup().get();
		waitFor(() -> profile.findViewById(R.id.btn_talk) != null);
		profile.findViewById(R.id.btn_talk).performClick();
		ATalk talk = follow(profile);
		waitFor(() -> name.equals(((TextView) talk.findViewById(R.id.tv_page_title)).getText().toString()));
		return talk;
	}

	/** 列表里显示的消息文字（左右两侧的行） */
	static List<String> shown(ATalk talk) {
		ListView lv = (ListView) talk.findViewById(R.id.listview_x);
		lv.measure(0, 0);
		lv.layout(0, 0, 480, 8000);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			if (row != null && row.findViewById(R.id.tv_content) != null)
				out.add(((TextView) row.findViewById(R.id.tv_content)).getText().toString());
		}
		return out;
	}

	@Test
	public void sendTextWithEmojiShowsItKeepsItAndListsTheChat() throws Exception {
		int a = newUser(newMobile(), "阿甲", 0);
		int b = newUser(newMobile(), "阿乙", 1);
		startLoggedIn(a);
		ATalk talk = openTalkFromProfile(b, "阿乙");
		assertEquals(View.VISIBLE, talk.findViewById(R.id.view_back).getVisibility());

		TextView editor = (TextView) talk.findViewById(R.id.chat_textditor_eet_editer);
		editor.setText("你好[微笑]");
		talk.findViewById(R.id.chat_textditor_btn_send).performClick();
		idle(100);
		assertEquals("", editor.getText().toString());
		assertTrue(shown(talk).toString(), shown(talk).contains("你好[微笑]"));

		waitFor(() -> api("talk/list", "uid=" + b + "&codeid=" + a + "&lastid=0&type=down").contains("你好[微笑]"));
		waitFor(() -> {
			List<VoTalk> cache = ModelTalk.getInstance().getCacheList(b, false);
			return cache.size() == 1 && cache.get(0).id > 0 && "你好[微笑]".equals(cache.get(0).content);
		});
		assertEquals(String.valueOf(b), MyFile.readCache("talkhistory").split(",")[0]);
	}
}
