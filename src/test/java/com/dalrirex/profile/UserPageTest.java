package com.dalrirex.profile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalrirex.AppCase;
import com.dalrirex.R;
import com.dalrirex.activity.A;
import com.dalrirex.activity.ADisplayUser;
import com.dalrirex.activity.ADisplayUserInfo;
import com.dalrirex.activity.ATalk;
import android.content.Intent;
import org.robolectric.Robolectric;
import com.dalrirex.model.ModelUser;

import java.net.URLEncoder;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** 虾友的页面：资料、关注、⋯ 菜单（备注、黑名单、举报） */
public class UserPageTest extends AppCase {

	/** 页面 Fragment 的视图（它有自己的页头） */
	static View fr(Activity a) {
		// Lookups go through the fragment's view so they reach its own header and not another view
		// with the same id.
		return a.findViewById(R.id.view_fragment);
	}

	static String text(Activity a, int id) {
		// Unlike SettingsTest.text, this throws when the view is missing.
		return ((TextView) fr(a).findViewById(id)).getText().toString();
	}


	static JSONObject display(int uid, int viewid) throws Exception {
		// uid is the viewer and viewid the user viewed. For example, display(me, other) is the
		// page as me sees other.
		return JSON.parseObject(api("user/display", "uid=" + uid + "&viewid=" + viewid)).getJSONObject("data");
	}

	/** 已登录的 me 从首页打开 other 的页面（ModelUser.viewPage，同地图、列表、动态里的头像） */
	static ADisplayUser openPage(int me, int other, String nickname) throws Exception {
		A a = startLoggedIn(me);
		// Opens the page the same way as taps on avatars on the map, in lists and in shares.
		ModelUser.viewPage(other);
		ADisplayUser page = follow(a);
		waitFor(() -> nickname.equals(text(page, R.id.header_tv_nickname)));
		return page;
	}

	/** 再打开同一个虾友的页面（ModelUser.getRow 给缓存的虾友） */
	static ADisplayUser reopen(ADisplayUser page, String nickname) throws Exception {
		// A second page built from the same intent. The user comes from the cache, so the cached
		// row must reflect the latest follow and remark changes.
		ADisplayUser again = Robolectric.buildActivity(ADisplayUser.class, page.getIntent()).setup().get();
		waitFor(() -> nickname.equals(text(again, R.id.header_tv_nickname)));
		return again;
	}

	/** ⋯ 菜单的第 pos 项 */
	static void menu(Activity page, int pos) {
		fr(page).findViewById(R.id.btn_page_more).performClick();
		// The ⋯ menu is the latest popup window, and its items are the children of its content
		// view.
		ViewGroup list = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		list.getChildAt(pos).performClick();
		// Runs the main looper so the effects of the item click, such as toasts and dialogs,
		// happen before the caller checks them.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	static String started(Activity page, int click) {
		fr(page).findViewById(click).performClick();
		// The short class name is relative to the package, for example ".activity.ATalk".
		return shadowOf(page).getNextStartedActivity().getComponent().getShortClassName();
	}

	@Test
	public void anotherUsersPageShowsTheProfileAndFollowToggles() throws Exception {
		// The nanoTime suffix keeps nicknames distinct between runs.
		int me = newUser(newMobile(), "看客" + System.nanoTime() % 100000, 1);
		String name = "旅人" + System.nanoTime() % 100000;
		int other = newUser(newMobile(), name, 2);
		api("user/add_map", "uid=" + other + "&lat=39.9&lng=116.4&addr=" + URLEncoder.encode("北京天安门", "UTF-8"));
		// Picture names in pic are separated by "|||".
		api("share/add", "uid=" + other + "&content=hi&pic=a.jpg|||b.jpg&video=&addr=");
		api("user/save_info", "uid=" + other + "&qq=778899");
		// other already follows me, so the button shows that other has followed and me counts as a
		// follow of other.
		api("user/add_fav", "uid=" + other + "&userid=" + me);
		ADisplayUser page = openPage(me, other, name);
		assertEquals(name, text(page, R.id.tv_page_title));
		assertTrue(text(page, R.id.tv_lastaddr).startsWith("北京天安门"));
		assertEquals("关注\n对方已关注", text(page, R.id.btn_addfav));
		assertEquals("1", text(page, R.id.tv_favusers));
		assertEquals("0", text(page, R.id.tv_fans));

		fr(page).findViewById(R.id.btn_addfav).performClick();
		waitFor(() -> "取消关注".equals(text(page, R.id.btn_addfav)));
		// favType 3 means both users follow each other.
		assertEquals(3, display(me, other).getIntValue("favType"));
		assertEquals("取消关注", text(reopen(page, name), R.id.btn_addfav));
		assertTrue(api("user/list_fav", "uid=" + me + "&viewuserid=" + other + "&type=fans").contains("\"userid\":" + me));
		assertTrue(api("user/list_fav", "uid=" + me + "&viewuserid=" + me + "&type=favusers").contains("\"codeid\":" + other));
		// A second tap unfollows and brings back the earlier label.
		fr(page).findViewById(R.id.btn_addfav).performClick();
		waitFor(() -> "关注\n对方已关注".equals(text(page, R.id.btn_addfav)));
		assertFalse(api("user/list_fav", "uid=" + me + "&viewuserid=" + other + "&type=fans").contains("\"userid\":" + me));

		// 资料、动态、关注/粉丝、聊天
		fr(page).findViewById(R.id.header_btn_info).performClick();
		ADisplayUserInfo info = follow(page);
		waitFor(() -> "778899".equals(text(info, R.id.tv_qq)));
		assertEquals(name, text(info, R.id.tv_nickname));
		assertEquals(".activity.AUserShare", started(page, R.id.view_share));
		assertEquals(".activity.AUserFavUsersAndFans", started(page, R.id.btn_fans));
		assertEquals(".activity.ATalk", started(page, R.id.btn_talk));
	}

	@Test
	public void theMenuSetsARemarkOnlyForFollowedUsersBlacklistsAndReports() throws Exception {
		int me = newUser(newMobile(), "备注者" + System.nanoTime() % 10000, 1);
		String name = "被注" + System.nanoTime() % 100000;
		int other = newUser(newMobile(), name, 2);
		int third = newUser(newMobile(), "旁人" + System.nanoTime() % 100000, 1);
		ADisplayUser page = openPage(me, other, name);
		// A remark can only be set after following, so the first attempt only shows a toast.
		menu(page, 0);
		assertEquals("必须要先关注对方，才能设置昵称！", toast());

		fr(page).findViewById(R.id.btn_addfav).performClick();
		waitFor(() -> "取消关注".equals(text(page, R.id.btn_addfav)));
		menu(page, 0);
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.ed)).setText("老同学");
		edit.findViewById(R.id.btn_pos).performClick();
		waitFor(() -> "老同学".equals(display(me, other).getString("showname")));
		assertEquals("[老同学]", text(page, R.id.tv_showname));
		assertEquals("[老同学]", text(reopen(page, name), R.id.header_tv_showname));
		// The remark is private to me: a third user still sees the real nickname.
		assertEquals(name, display(third, other).getString("showname"));

		// 举报：选“其它”要写原因
		menu(page, 2);
		Dialog report = ShadowDialog.getLatestDialog();
		LinearLayout box = (LinearLayout) report.findViewById(R.id.view_selectlist);
		report.findViewById(R.id.dialog_generic_btn_button2).performClick();
		assertEquals("请选择举报的原因！", toast());
		box.getChildAt(2).performClick();
		// Child 2 and the second-to-last child are stored as codes 1 and 7, and the written cause
		// is appended: "1,7,乱发广告".
		box.getChildAt(box.getChildCount() - 2).performClick();
		report.findViewById(R.id.dialog_generic_btn_button2).performClick();
		assertEquals("请填写 [其它] 的原因！", toast());
		((EditText) report.findViewById(R.id.ed_cause)).setText("乱发广告");
		report.findViewById(R.id.dialog_generic_btn_button2).performClick();
		// Submitting opens a confirmation dialog, and the report is only sent after btn_pos.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		waitFor(() -> "举报成功，请等待我们的审核..".equals(toast()));
		assertTrue(reports().contains("\"cause\":\"1,7,乱发广告\""));

		// 黑名单：双方都看到 blackType
		menu(page, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		waitFor(() -> "已成功加入黑名单".equals(toast()));
		// me, who blacklisted other, sees 1, and other sees 2.
		assertEquals(1, display(me, other).getIntValue("blackType"));
		assertEquals(2, display(other, me).getIntValue("blackType"));
		// 聊天页不给输入：拉黑的一方，和被拉黑的一方
		fr(page).findViewById(R.id.btn_talk).performClick();
		assertNoInput(follow(page));
		// Switches the logged-in user so the blacklisted side's chat can be checked too.
		com.dalrirex.BaseConf.userid = other;
		assertNoInput(Robolectric.buildActivity(ATalk.class, new Intent().putExtra("userid", me)).setup().get());
	}

	@Test
	public void thePageTappedBeforeItsUserLoadsAndRecreated() throws Exception {
		String name = "慢到" + System.nanoTime() % 100000;
		int other = newUser(newMobile(), name, 2);
		com.dalrirex.BaseConf.userid = newUser(newMobile(), "急性" + System.nanoTime() % 100000, 1);
		Intent open = new Intent().putExtra("userid", other);
		ActivityController<ADisplayUser> c = Robolectric.buildActivity(ADisplayUser.class, open);
		synchronized (store()) {// 服务器还没答：资料没到时点头像、最后的位置、菜单里的备注
			c.setup();
			fr(c.get()).findViewById(R.id.header_img_userface).performClick();
			fr(c.get()).findViewById(R.id.view_lastaddr).performClick();
			menu(c.get(), 0);
		}
		// None of the early taps started an activity.
		assertNull(shadowOf(c.get()).getNextStartedActivity());
		waitFor(() -> name.equals(text(c.get(), R.id.header_tv_nickname)));
		// 转屏重建：还是这个虾友，资料页也一样
		c.recreate();
		waitFor(() -> name.equals(text(c.get(), R.id.header_tv_nickname)));
		ActivityController<ADisplayUserInfo> info = Robolectric.buildActivity(ADisplayUserInfo.class, open).setup().recreate();
		waitFor(() -> name.equals(text(info.get(), R.id.tv_nickname)));
	}

	static void assertNoInput(Activity talk) throws Exception {
		waitFor(() -> "您现在不能和对方进行交流。".equals(((TextView) talk.findViewById(R.id.tv_tip)).getText().toString()));
		assertEquals(View.GONE, talk.findViewById(R.id.view_back).getVisibility());
	}

	/** 服务器替身的数据（它答每个请求时都锁着它） */
	static Object store() throws Exception {
		java.lang.reflect.Field f = server.getClass().getDeclaredField("store");
		f.setAccessible(true);
		return f.get(server);
	}

	/** 服务器替身记下的举报 */
	static String reports() throws Exception {
		Object store = store();
		java.lang.reflect.Field r = store.getClass().getDeclaredField("reports");
		r.setAccessible(true);
		// Serialized to JSON so the test can match the stored cause as text.
		return JSON.toJSONString((List<?>) r.get(store));
	}
}
