package com.dalrirex.profile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dalrirex.AppCase;
import com.dalrirex.BaseConf;
import com.dalrirex.R;
import com.dalrirex.activity.A;
import com.dalrirex.activity.ADisplayUserInfo;
import com.dalrirex.activity.ASearchNetSource;
import com.dalrirex.activity.AUserSet;
import com.dalrirex.code.CodeData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** 我的资料：从 我的 → 资料 → 修改，各项填好后保存，服务器算出的字段回到页面 */
public class EditProfileTest extends AppCase {


	/** 点开一个选择框（MySelect / MySelectCity），选第 pos 项 */
	static void pick(Activity a, int btn, int pos) {
		a.findViewById(btn).performClick();
		// Works only if the dialog that just opened is the latest one.
		listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, pos, 0);
		idle(10);
	}

	/** 点开一个单行编辑框（MyPopEditText），填上并确定 */
	static void edit(Activity a, int btn, String text) {
		a.findViewById(btn).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.ed)).setText(text);
		d.findViewById(R.id.btn_pos).performClick();
	}

	/** ASearchNetSource 里搜 key，在第 tab 个标签下选第一项，结果交回 AUserSet */
	static void place(AUserSet set, int btn, String key, int tab) throws Exception {
		set.findViewById(btn).performClick();
		ASearchNetSource s = follow(set);
		((EditText) s.findViewById(R.id.ed)).setText(key);
		((ViewGroup) s.findViewById(R.id.view_fragment_tab)).getChildAt(tab).performClick();
		ListView list = s.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter().getCount() > 0);
		list.performItemClick(null, 0, 0);
		// Choosing a result must close the search page.
		assertTrue(s.isFinishing());
		Intent back = shadowOf(s).getResultIntent();
		// The test hands the result back itself so that AUserSet's result handler runs.
		shadowOf(set).receiveResult(s.getIntent(), shadowOf(s).getResultCode(), back);
	}

	static String text(View root, int id) {
		TextView t = root.findViewById(id);
		// Returns null while the view is missing, so a waitFor condition can poll before the page
		// has inflated.
		return t == null ? null : t.getText().toString();
	}

	@Test
	public void editMyProfileAndTheDerivedFieldsShow() throws Exception {
		String mobile = newMobile();
		// The mobile's tail from index 6 keeps the nickname unique; the mobile must be at least 7
		// characters long.
		String name = "改前" + mobile.substring(6);
		int me = newUser(mobile, name, 1);
		A a = startLoggedIn(me);
		((ViewGroup) a.findViewById(R.id.view_tabs)).getChildAt(4).performClick();
		waitFor(() -> name.equals(text(a.getWindow().getDecorView(), R.id.header_tv_nickname)));
		a.findViewById(R.id.header_btn_info).performClick();
		ADisplayUserInfo info = follow(a);
		info.findViewById(R.id.view_fragment).findViewById(R.id.btn_page_modify).performClick();
		AUserSet set = follow(info);
		assertEquals(name, text(set.getWindow().getDecorView(), R.id.tv_nickname));

		String newName = "改后" + mobile.substring(6);
		edit(set, R.id.btn_nickname, newName);
		pick(set, R.id.btn_sex, 1);
		((TextView) set.findViewById(R.id.tv_birthday)).setText("1992-08-15");
		int hz = 0;
		while (!CodeData.CITY.get(hz).title.equals("杭州")) hz++;
		pick(set, R.id.btn_city, hz);
		edit(set, R.id.btn_qq, "10001");
		edit(set, R.id.btn_content, "走遍天下");
		pick(set, R.id.btn_feeling, 1);
		pick(set, R.id.btn_job, 10);
		place(set, R.id.btn_wantgo, "故宫", 1);
		place(set, R.id.btn_alreadygo, "杭州", 0);
		LinearLayout want = set.findViewById(R.id.view_wantgo);
		// The chosen place is the second child, and its text ends with a space.
		assertEquals("[北京]故宫博物院 ", ((TextView) want.getChildAt(1)).getText().toString());
		set.findViewById(R.id.btn_page_ok).performClick();
		// The save has finished once the cached user info has the new QQ.
		waitFor(() -> "10001".equals(BaseConf.vo_userinfo.qq));
		assertEquals("1992-08-15", com.dalrirex.tools.MyDate.getInstanceDate().long2str(BaseConf.vo_userinfo.birthday));
		assertEquals("杭州", BaseConf.vo_userinfo.city2);

		JSONObject u = UserPageTest.display(me, me);
		assertEquals(newName, u.getString("nickname"));
		assertEquals(2, u.getIntValue("sex"));
		assertEquals("10001", u.getString("qq"));
		assertEquals("杭州", u.getString("city2"));
		assertEquals("故宫博物院", u.getJSONArray("wantgo").getJSONObject(0).getString("name"));
		assertEquals("杭州", u.getJSONArray("alreadygo").getJSONObject(0).getString("name"));

		// 资料页显示服务器算出的年龄、星座、属相、省份和地点的人数
		ADisplayUserInfo again = Robolectric.buildActivity(ADisplayUserInfo.class, new Intent().putExtra("userid", me)).setup().get();
		View v = again.findViewById(R.id.view_fragment);
		waitFor(() -> newName.equals(text(v, R.id.tv_nickname)));
		assertEquals(u.getIntValue("age") + "岁", text(v, R.id.tv_age));
		// 1992-08-15 gives the sign 狮子 (Leo) and the zodiac animal 猴, because 1992 is a year of
		// the Monkey.
		assertEquals("狮子", text(v, R.id.tv_con));
		assertEquals("猴", text(v, R.id.tv_looking));
		// The server adds the province (浙江) to the chosen city.
		assertEquals("浙江 杭州", text(v, R.id.tv_city));
		assertEquals("10001", text(v, R.id.tv_qq));
		assertEquals("学生", text(v, R.id.tv_job));
		// The "(1)" is the number of users who want to go there, so far only me.
		assertEquals("[北京]故宫博物院 (1) ", ((TextView) ((ViewGroup) v.findViewById(R.id.view_wantgo)).getChildAt(0)).getText().toString());
	}

	/** 相册（ASelectPhoto）里选了一张照片交回 a，a 打开 AImageCrop，裁好后结果交回 a */
	public static void pickAndCrop(Activity a, Intent pick) throws Exception {
		// A real 300×200 JPEG file, so the crop page has an actual image to load.
		java.io.File photo = java.io.File.createTempFile("photo", ".jpg");
		android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(300, 200, android.graphics.Bitmap.Config.ARGB_8888);
		bmp.eraseColor(0xff3366cc);
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
			bmp.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Result code 1, with the path in the "selected" string array, is what the picker hands
		// back.
		shadowOf(a).receiveResult(pick, 1, new Intent().putExtra("selected", new String[] { photo.getPath() }));
		com.dalrirex.activity.AImageCrop crop = follow(a);
		crop.findViewById(R.id.btn_page_ok).performClick();
		assertTrue(crop.isFinishing());
		shadowOf(a).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
	}

	@Test
	public void aTabTappedWithTheBoxClearedEmptiesThePlaceList() throws Exception {
		ASearchNetSource s = Robolectric.buildActivity(ASearchNetSource.class, new Intent().putExtra("pageTitle", "常住地")).setup().get();
		EditText ed = s.findViewById(R.id.ed);
		ed.setText("北");
		ListView list = s.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter().getCount() > 0);
		idle(100);
		assertTrue(list.getChildCount() > 0);
		// Clears the box first; the tab tap that follows must then empty the list rather than
		// search again.
		ed.setText("");
		((ViewGroup) s.findViewById(R.id.view_fragment_tab)).getChildAt(1).performClick();
		idle(100);
		assertEquals(0, list.getChildCount());
	}

	@Test
	public void theAvatarIsPickedCroppedUploadedAndSaved() throws Exception {
		int me = newUser(newMobile(), "换头" + System.nanoTime() % 100000, 1);
		startLoggedIn(me);
		AUserSet set = Robolectric.buildActivity(AUserSet.class).setup().get();
		set.findViewById(R.id.btn_userface).performClick();
		Intent pick = shadowOf(set).getNextStartedActivity();
		assertEquals("com.dalrirex.activity.ASelectPhoto", pick.getComponent().getClassName());
		pickAndCrop(set, pick);
		waitFor(() -> "头像更换成功！".equals(toast()));
		String pic = UserPageTest.display(me, me).getString("pic");
		assertFalse(pic.isEmpty());
		assertEquals(pic, BaseConf.vo_userinfo.pic);
		// The uploaded picture must be served under CodeUrl.MEDIA + pic.
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(com.dalrirex.code.CodeUrl.MEDIA + pic).openConnection();
		assertEquals(200, c.getResponseCode());
	}
}
