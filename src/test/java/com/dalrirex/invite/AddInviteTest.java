package com.dalrirex.invite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalrirex.AppCase;
import com.dalrirex.BaseConf;
import com.dalrirex.R;
import com.dalrirex.activity.AAddInvite;
import com.dalrirex.activity.AEdittext;
import com.dalrirex.activity.AInvite;
import com.dalrirex.code.CodeData;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** 发布邀约：标题、介绍（AEdittext）、时间、人数、城市、地点、宣传图 → ADD_INVITE */
public class AddInviteTest extends AppCase {

	static void set(TextView v, String s) {
		v.setText(s);
	}

	/** 列表弹窗（MySelect / MySelectCity）里点第 pos 项 */
	static void pick(int pos) {
		// pos is the adapter position. These dialogs have no header, so pos equals the list index.
		listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, pos, 0);
	}


	@Test
	public void newInviteGoesToTheServer() throws Exception {
		int me = newUser(newMobile(), "发起" + System.nanoTime() % 10000, 0);
		AInvite list = InviteListTest.openInvites(me);
		list.findViewById(R.id.btn_page_add).performClick();
		// Robolectric does not launch the page, so it is built from the intent the list started.
		ActivityController<AAddInvite> ctl = Robolectric.buildActivity(AAddInvite.class,
				shadowOf(list).getNextStartedActivity()).setup();
		AAddInvite act = ctl.get();
		String title = "周末骑行" + me;
		set((TextView) act.findViewById(R.id.ed_title), title);

		// 详细介绍：AEdittext 编辑后带回
		act.findViewById(R.id.ed_content).performClick();
		Intent toEdit = shadowOf(act).getNextStartedActivityForResult().intent;
		// Pause and resume around the editor so the result arrives as it would during a real
		// switch.
		ctl.pause();
		AEdittext edit = Robolectric.buildActivity(AEdittext.class, toEdit).setup().get();
		set((TextView) edit.findViewById(R.id.ed), "沿江骑四十公里");
		edit.findViewById(R.id.btn_page_ok).performClick();
		assertTrue(edit.isFinishing());
		shadowOf(act).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		ctl.resume();
		assertEquals("沿江骑四十公里", ((TextView) act.findViewById(R.id.ed_content)).getText().toString());

		// 时间：明年 3 月 8 日 07:30
		act.findViewById(R.id.btn_time).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// Next year keeps the time in the future whatever today's date is.
		int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
		((NumberPicker) d.findViewById(R.id.year)).setValue(year);
		((NumberPicker) d.findViewById(R.id.month)).setValue(3);
		((NumberPicker) d.findViewById(R.id.day)).setValue(8);
		((NumberPicker) d.findViewById(R.id.hour)).setValue(7);
		((NumberPicker) d.findViewById(R.id.mins)).setValue(30);
		d.findViewById(R.id.btn_pos).performClick();
		assertEquals(year + "-03-08 07:30", ((TextView) act.findViewById(R.id.tv_time)).getText().toString());

		act.findViewById(R.id.btn_users).performClick();
		// Position 5 reads "6人".
		pick(5);
		assertEquals("6人", ((TextView) act.findViewById(R.id.tv_users)).getText().toString());

		act.findViewById(R.id.btn_city).performClick();
		// Index of the first city starting with 杭州. It runs past the end if there is none.
		int hz = 0;
		while (!CodeData.CITY.get(hz).title.startsWith("杭州")) hz++;
		pick(hz);
		String city = ((TextView) act.findViewById(R.id.tv_city)).getText().toString();
		assertTrue(city.startsWith("杭州"));

		act.findViewById(R.id.btn_addr).performClick();
		d = ShadowDialog.getLatestDialog();
		set((TextView) d.findViewById(R.id.ed), "钱塘江大桥");
		d.findViewById(R.id.btn_pos).performClick();

		// 宣传图：选图（101）→ 裁切（110）
		File pic = File.createTempFile("banner", ".jpg");
		Bitmap.createBitmap(400, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, new FileOutputStream(pic));
		act.findViewById(R.id.img_banner).performClick();
		Intent toSelect = shadowOf(act).getNextStartedActivityForResult().intent;
		// The test feeds result code 101 from the picker, which must lead straight to the crop
		// request, then 110 from the crop.
		shadowOf(act).receiveResult(toSelect, 101, new Intent().putExtra("selected", new String[] { pic.getPath() }));
		Intent toCrop = shadowOf(act).getNextStartedActivityForResult().intent;
		assertEquals("crop", toCrop.getStringExtra("type"));
		shadowOf(act).receiveResult(toCrop, 110, new Intent().putExtra("path", pic.getPath()));

		act.findViewById(R.id.btn_page_ok).performClick();
		waitFor(() -> act.isFinishing());
		assertEquals("邀约发布成功!", toast());
		// A new user has only this invite, so entry 0 is it.
		JSONObject v = JSON.parseObject(api("invite/list", "uid=" + me + "&userid=" + me + "&isJoin=0&isOfficial=&playTime=gt"))
				.getJSONArray("data").getJSONObject(0);
		assertEquals(title, v.getString("title"));
		assertEquals("沿江骑四十公里", v.getString("content"));
		assertEquals(6, v.getIntValue("users"));
		assertEquals(city, v.getString("city"));
		assertEquals("钱塘江大桥", v.getString("addr"));
		assertFalse(v.getString("pic").isEmpty());
	}

	@Test
	public void emptyTitleOrTimeIsRefused() throws Exception {
		// Sets the user directly instead of logging in through the home page.
		BaseConf.userid = newUser(newMobile(), "空" + System.nanoTime() % 10000, 0);
		AAddInvite act = Robolectric.buildActivity(AAddInvite.class).setup().get();
		View ok = act.findViewById(R.id.btn_page_ok);
		ok.performClick();
		assertEquals("【标题】还没有填写呢！", toast());
		// A refused submit leaves the button enabled so the user can retry.
		assertTrue(ok.isEnabled());
		set((TextView) act.findViewById(R.id.ed_title), "没时间");
		((TextView) act.findViewById(R.id.ed_content)).setText("介绍");
		// Content alone is not enough; time is checked next.
		ok.performClick();
		assertEquals("【出玩时间】还没有填写呢！", toast());
		assertTrue(ok.isEnabled());
	}
}
