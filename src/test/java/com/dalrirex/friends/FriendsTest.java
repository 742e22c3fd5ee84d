package com.dalrirex.friends;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalrirex.AppCase;
import com.dalrirex.R;
import com.dalrirex.home.ChatTabTest;
import com.dalrirex.activity.A;
import com.dalrirex.activity.AAddUser;
import com.dalrirex.activity.ADisplayUser;
import com.dalrirex.activity.ASendSms;
import com.dalrirex.activity.AUserFavUsersAndFans;
import com.dalrirex.fragment.FrSearchUser;
import com.dalrirex.view.xlistview.XListView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

/** 找朋友：搜索虾友、手机通讯录、关注与粉丝页 */
public class FriendsTest extends AppCase {

	/** 手机通讯录（代替手机上的联系人数据）：名字、号码 */
	public static class Contacts extends ContentProvider {
		/**
		 * Contact rows as {name, number}. The phone-contacts test assigns this before registering
		 * the provider. The empty default makes every query return an empty cursor.
		 */
		static String[][] rows = {};

		public boolean onCreate() {
			return true;
		}

		/**
		 * The caller's projection must have exactly four columns, because MatrixCursor.addRow
		 * throws IllegalArgumentException when the value count differs from the column count.
		 */
		public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(cols);
			// Row i gets id i + 1, so the first contact has id 1. The fourth value is always 0.
			for (int i = 0; i < rows.length; i++) c.addRow(new Object[] { rows[i][0], rows[i][1], i + 1, 0 });
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		/**
		 * Writes are ignored: insert returns null, and delete and update report zero rows.
		 */
		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}





	/** 首页 → 虾找 → 添加好友 */
	private AAddUser openAddUser(int me) throws Exception {
		A a = startLoggedIn(me);
		View tab = a.group.getChildAt(1);
		((ViewGroup) tab).getChildAt(0).performClick();
		// Let the tab switch settle before the button inside it is looked up.
		idle(100);
		a.a2.getView().findViewById(R.id.btn_addUser).performClick();
		return follow(a);
	}

	@Test
	public void searchFindsUsersUnderPinyinLettersAndOpensOne() throws Exception {
		// The nanoTime suffix keeps names unique on a shared server, so the search matches only
		// users made here.
		String n = "k" + System.nanoTime() % 1000000;
		int me = newUser(newMobile(), "我" + System.nanoTime(), 1);
		int zhang = newUser(newMobile(), "张三" + n, 1);
		newUser(newMobile(), "Alice" + n, 2);
		AAddUser add = openAddUser(me);
		FrSearchUser search = (FrSearchUser) add.getSupportFragmentManager().findFragmentById(R.id.view_fragment);
		View v = search.getView();
		ListView lv = (ListView) v.findViewById(R.id.listview_x);

		// 空的查询条件：提示，不发请求
		v.findViewById(R.id.btn_search).performClick();
		assertEquals("请输入查询条件！", toast());

		search.mEdit.mEdit.setText(n);
		v.findViewById(R.id.btn_search).performClick();
		// Results arrive asynchronously. "我…" does not contain n, so exactly two rows match.
		waitFor(() -> ChatTabTest.rows(lv).size() == 2);
		// Rows are grouped under the pinyin initial and ordered by letter, so A comes before Z.
		assertEquals(Arrays.asList("A:Alice" + n, "Z:张三" + n), ChatTabTest.rows(lv));

		// 按虾号找
		search.mEdit.mEdit.setText(String.valueOf(zhang));
		v.findViewById(R.id.btn_search).performClick();
		waitFor(() -> ChatTabTest.rows(lv).equals(Arrays.asList("Z:张三" + n)));
		// 换了结果后按字母 Z：跳到张三这一行
		View bar = v.findViewWithTag("MyLetter.bar");
		// ACTION_DOWN at x = 5, one pixel above the bar's bottom edge. The test expects this to
		// jump to the row under Z.
		bar.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, 0, 5, bar.getHeight() - 1, 0));
		// Position 0 is the list header, so the only data row is at 1.
		assertEquals(1, lv.getSelectedItemPosition());
		lv.performItemClick(null, 1, 0);
		// The profile is started from BaseConf.act, not from the search page.
		Intent open = shadowOf(BaseConfAct()).getNextStartedActivity();
		assertEquals(ADisplayUser.class.getName(), open.getComponent().getClassName());
		assertEquals(zhang, open.getIntExtra("userid", 0));
	}

	private static Activity BaseConfAct() {
		return com.dalrirex.BaseConf.act;
	}

	@Test
	public void phoneContactsCanBeFollowedOrInvitedBySms() throws Exception {
		String n = String.valueOf(System.nanoTime() % 100000);
		String m1 = newMobile(), m2 = newMobile(), stranger = newMobile();
		int me = newUser(newMobile(), "我" + n, 1);
		int u1 = newUser(m1, "用户" + n, 1), u2 = newUser(m2, "粉" + n, 2);
		// u2 follows me, which is why Dan's button reads "关注(对方已关注)".
		api("user/add_fav", "uid=" + u2 + "&userid=" + me);
		// Bob's number carries a "+86 " prefix but must still match the user registered with m1.
		// Carl's number belongs to no user, so he gets an invite button.
		Contacts.rows = new String[][] { { "Bob", "+86 " + m1 }, { "Carl", stranger }, { "Dan", m2 } };
		// "com.android.contacts" is the Contacts authority, so the app's contact queries reach
		// this stub.
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");

		AAddUser add = openAddUser(me);
		ChatTabTest.clickLabel(add.getWindow().getDecorView(), "手机通讯录");
		waitFor(() -> ChatTabTest.shownList(add.findViewById(R.id.view_fragment)) != null
				&& ChatTabTest.rows(ChatTabTest.shownList(add.findViewById(R.id.view_fragment))).size() == 3);
		ListView lv = ChatTabTest.shownList(add.findViewById(R.id.view_fragment));
		// Follow and invite buttons appear only after the server lookup answers.
		waitFor(() -> btn(lv, 0, R.id.btn1).isShown());
		assertEquals(Arrays.asList("B:Bob", "C:Carl", "D:Dan"), ChatTabTest.rows(lv));
		assertEquals("关注", btn(lv, 0, R.id.btn1).getText().toString());
		assertEquals("邀请加入虾游", btn(lv, 1, R.id.btn2).getText().toString());
		assertEquals("关注(对方已关注)", btn(lv, 2, R.id.btn1).getText().toString());

		btn(lv, 0, R.id.btn1).performClick();
		waitFor(() -> "已关注".equals(btn(lv, 0, R.id.btn1).getText().toString()));
		assertFalse(btn(lv, 0, R.id.btn1).isEnabled());
		// After the follow, the server must report favType 1 for me viewing u1.
		assertEquals(1, JSON.parseObject(api("user/display", "uid=" + me + "&viewid=" + u1)).getJSONObject("data").getIntValue("favType"));

		btn(lv, 1, R.id.btn2).performClick();
		ASendSms sms = follow(add);
		// The stranger's number is passed exactly as stored in the contact, as the first entry of
		// "mobiles".
		assertEquals(stranger, sms.getIntent().getStringArrayExtra("mobiles")[0]);
		assertTrue(((TextView) sms.findViewById(R.id.tv_sendto)).getText().toString().contains("[" + stranger + "] Carl"));

		// 通讯录空了：下拉刷新停下，列表也空
		Contacts.rows = new String[0][];
		((XListView) lv).refreshHeader();
		// An empty address book must end the refresh with a toast and hide the header content.
		waitFor(() -> "没有加载到通讯录联系人!".equals(toast()));
		assertEquals(Arrays.asList(), ChatTabTest.rows(lv));
		assertEquals(View.GONE, lv.findViewById(R.id.xlistview_header_content).getVisibility());
	}

	/**
	 * Row counts data rows from 0. The child at row + 1 skips the list header.
	 */
	static Button btn(ListView lv, int row, int id) {
		shadowOf(lv).populateItems();
		return (Button) lv.getChildAt(row + 1).findViewById(id);
	}

	@Test
	public void followsAndFansPageOfAnotherUser() throws Exception {
		String n = String.valueOf(System.nanoTime() % 100000);
		int me = newUser(newMobile(), "我" + n, 1), other = newUser(newMobile(), "他" + n, 1);
		int f = newUser(newMobile(), "Fan" + n, 2), g = newUser(newMobile(), "Guo" + n, 2);
		// uid follows userid. Other follows Guo, while Fan and me follow other, so other has 1
		// follow and 2 fans.
		api("user/add_fav", "uid=" + other + "&userid=" + g);
		api("user/add_fav", "uid=" + f + "&userid=" + other);
		api("user/add_fav", "uid=" + me + "&userid=" + other);
		A a = startLoggedIn(me);
		com.dalrirex.model.ModelUser.viewPage(other);
		ADisplayUser page = follow(a);
		// tv_favusers shows other's follow count.
		waitFor(() -> "1".equals(((TextView) page.findViewById(R.id.tv_favusers)).getText().toString()));
		page.findViewById(R.id.btn_favusers).performClick();
		AUserFavUsersAndFans favs = follow(page);
		assertEquals(other, favs.getIntent().getIntExtra("userid", 0));
		waitFor(() -> ChatTabTest.rows(ChatTabTest.shownList(favs.findViewById(R.id.view_fragment))).size() == 1);
		assertEquals(Arrays.asList("G:Guo" + n), ChatTabTest.rows(ChatTabTest.shownList(favs.findViewById(R.id.view_fragment))));
		ChatTabTest.clickLabel(favs.getWindow().getDecorView(), "粉丝");
		waitFor(() -> ChatTabTest.rows(ChatTabTest.shownList(favs.findViewById(R.id.view_fragment))).size() == 2);
		// Fans are ordered by initial, and 我 files under W, after F.
		assertEquals(Arrays.asList("F:Fan" + n, "W:我" + n), ChatTabTest.rows(ChatTabTest.shownList(favs.findViewById(R.id.view_fragment))));
		// Passes only if rebuilding the page from the same intent throws nothing.
		Robolectric.buildActivity(AUserFavUsersAndFans.class, favs.getIntent()).setup().recreate();// 转屏重建
	}
}
