package com.dalrirex.friends;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrirex.AppCase;
import com.dalrirex.BaseConf;
import com.dalrirex.R;
import com.dalrirex.activity.A;
import com.dalrirex.activity.ASelectUser;
import com.dalrirex.view.tools.MySelectUser;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** 选择虾友：发动态时的“提醒谁看” */
public class SelectUserTest extends AppCase {

	/**
	 * Both are set by meFollowingThree. bob holds the id of the last user created there.
	 */
	private String n;
	private int bob;

	private int meFollowingThree() throws Exception {
		n = String.valueOf(System.nanoTime() % 100000);
		int me = newUser(newMobile(), "我" + n, 1);
		// "Bob" must stay last in this array, because bob keeps only the final id.
		for (String name : new String[] { "陈" + n, "Amy" + n, "Bob" + n }) {
			bob = newUser(newMobile(), name, 1);
			api("user/add_fav", "uid=" + me + "&userid=" + bob);
		}
		return me;
	}

	/** act 用 startActivityForResult 打开的选择页 */
	private static ASelectUser openSelect(Activity act, int max) throws Exception {
		// Robolectric does not launch the picker, so it is built here from the recorded intent
		// after checking request code 111 and "max".
		ShadowActivity.IntentForResult it = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(ASelectUser.class.getName(), it.intent.getComponent().getClassName());
		assertEquals(111, it.requestCode);
		assertEquals(max, it.intent.getIntExtra("max", 0));
		return Robolectric.buildActivity(ASelectUser.class, it.intent).setup().get();
	}

	private static ListView names(ASelectUser sel) throws Exception {
		ListView lv = (ListView) sel.findViewById(R.id.listview_select_user);
		// Callers must follow exactly three users, or this never becomes true.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
		shadowOf(lv).populateItems();
		return lv;
	}

	/**
	 * i is a direct child index, because this list has no header row.
	 */
	private static String name(ListView lv, int i) {
		return ((TextView) lv.getChildAt(i).findViewById(R.id.name)).getText().toString();
	}

	@Test
	public void shareRemindPicksOneFollowedUser() throws Exception {
		A a = startLoggedIn(meFollowingThree());
		((ViewGroup) a.group.getChildAt(1)).getChildAt(0).performClick();
		idle(100);
		// Path: find tab, share, camera page, then the remind button.
		a.a2.getView().findViewById(R.id.btn_share).performClick();
		Activity share = follow(a);
		share.findViewById(R.id.btn_page_camera).performClick();
		Activity add = follow(share);
		add.findViewById(R.id.btn_tip).performClick();
		ASelectUser sel = openSelect(add, 1);
		ListView lv = names(sel);
		// Names are ordered by initial, and 陈 files under C, after Amy and Bob.
		assertEquals(Arrays.asList("Amy" + n, "Bob" + n, "陈" + n), Arrays.asList(name(lv, 0), name(lv, 1), name(lv, 2)));
		// Index 1 is Bob. With max 1, a single pick closes the picker at once.
		shadowOf(lv).performItemClick(1);
		assertTrue(sel.isFinishing());
		assertEquals(111, shadowOf(sel).getResultCode());
		// 选中的虾友交回发布页，随动态发出，被提醒的人收到通知
		shadowOf(add).callOnActivityResult(111, shadowOf(sel).getResultCode(), shadowOf(sel).getResultIntent());
		((TextView) add.findViewById(R.id.ed_emote)).setText("一起看" + n);
		// The picker's result is delivered by hand before posting, so Bob is attached to the post.
		add.findViewById(R.id.btn_page_ok).performClick();
		waitFor(() -> api("notify/list", "uid=" + bob + "&type=&lastid=0").contains("一起看" + n));
	}

	@Test
	public void noMoreThanTheAllowedNumber() throws Exception {
		A a = startLoggedIn(meFollowingThree());
		// openSelect reads the started intent from a, so a must be BaseConf.act before show()
		// runs.
		BaseConf.act = a;
		MySelectUser.getInstance().show(2);
		ASelectUser sel = openSelect(a, 2);
		ListView lv = names(sel);
		Button ok = (Button) sel.findViewById(R.id.btn_page_txtbtn);
		shadowOf(lv).performItemClick(0);
		shadowOf(lv).performItemClick(2);
		assertEquals("完成(2)", ok.getText().toString());
		shadowOf(lv).performItemClick(1);
		// A third pick is refused and the count stays at 2.
		assertEquals("最多只能选择 2 个!", toast());
		assertEquals("完成(2)", ok.getText().toString());
		// 选满后仍能取消已选的
		shadowOf(lv).performItemClick(2);
		assertEquals("完成(1)", ok.getText().toString());
		// Below the maximum the picker stays open until the done button is pressed.
		assertFalse(sel.isFinishing());
		ok.performClick();
		assertTrue(sel.isFinishing());
		assertEquals(111, shadowOf(sel).getResultCode());
	}
}
