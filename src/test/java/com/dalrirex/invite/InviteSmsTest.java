package com.dalrirex.invite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrirex.AppCase;
import com.dalrirex.R;
import com.dalrirex.activity.ADisplayInvite;
import com.dalrirex.activity.AInvite;
import com.dalrirex.activity.ASelectContacts;
import com.dalrirex.activity.ASendSms;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** 邀约页的“邀请好友”：选手机联系人 → 发送邀请短信（进度通知） */
public class InviteSmsTest extends AppCase {

	/** 代替手机的通讯录：三个电话 */
	public static class Contacts extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
			// The cursor uses whatever columns were requested: name, number and contact id (1 to
			// 3) are filled in, and any other column gets 0.
			MatrixCursor c = new MatrixCursor(cols);
			Object[][] rows = { { "张三", "13800000001" }, { "李四", "+86 138-0000-0002" }, { "Amy", "13800000003" } };
			for (int i = 0; i < rows.length; i++) {
				Object[] r = new Object[cols.length];
				for (int k = 0; k < cols.length; k++) {
					r[k] = cols[k].equals(Phone.DISPLAY_NAME) ? rows[i][0] : cols[k].equals(Phone.NUMBER) ? rows[i][1]
							: cols[k].equals(Phone.CONTACT_ID) ? i + 1 : 0;
				}
				c.addRow(r);
			}
			return c;
		}
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void pickContactsAndSendInviteSms() throws Exception {
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		int me = newUser(newMobile(), "邀请人" + System.nanoTime() % 10000, 0);
		int id = InviteListTest.addInvite(me, "看日出" + me, "2099-07-01 04:30");
		AInvite list = InviteListTest.openInvites(me);
		ListView rows = InviteListTest.list(list, 0);
		waitFor(() -> rows.getAdapter().getCount() > 2);
		rows.performItemClick(null, 1, 0);
		// Building from the started intent gives a controller, which is needed to pause and resume
		// the page later.
		ActivityController<ADisplayInvite> page = Robolectric.buildActivity(ADisplayInvite.class,
				shadowOf(list).getNextStartedActivity()).setup();
		View fr = InviteListTest.frView(page.get(), 0);
		waitFor(() -> fr.getVisibility() == View.VISIBLE);

		fr.findViewById(R.id.btn_invite).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		idle(10);
		// The picker is started for a result; pausing the page mimics leaving it.
		Intent toSelect = shadowOf(page.get()).getNextStartedActivityForResult().intent;
		page.pause();
		ASelectContacts select = Robolectric.buildActivity(ASelectContacts.class, toSelect).setup().get();
		ListView lv = (ListView) select.findViewById(R.id.listview_x);
		// 5 rows: header, three contacts, footer; the contacts are sorted by initial, Amy (A), 李四
		// (L), 张三 (Z).
		waitFor(() -> lv.getAdapter().getCount() == 5);
		// 按拼音首字母排序，号码去掉 +86 和符号
		View r3 = lv.getAdapter().getView(3, null, lv);
		assertEquals("Amy", text(lv.getAdapter().getView(1, null, lv), R.id.tv_showname));
		assertEquals("李四", text(lv.getAdapter().getView(2, null, lv), R.id.tv_showname));
		assertEquals("13800000002", text(lv.getAdapter().getView(2, null, lv), R.id.tv_mobile));
		assertEquals("Z", text(r3, R.id.alpha));
		// Picks 李四 and then 张三, so the button reads 完成(2).
		lv.performItemClick(null, 2, 0);
		lv.performItemClick(null, 3, 0);
		assertEquals("完成(2)", text(select.getWindow().getDecorView(), R.id.btn_ok));
		select.findViewById(R.id.btn_ok).performClick();
		assertTrue(select.isFinishing());

		// 回到邀约页：带着选中的号码打开发短信
		page.resume();
		ASendSms sms = follow(page.get());
		assertTrue(text(sms.getWindow().getDecorView(), R.id.tv_sendto).contains("[13800000001] 张三"));
		assertTrue(text(sms.getWindow().getDecorView(), R.id.ed).endsWith("vid=" + id));
		sms.findViewById(R.id.btn_send).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.btn_pos).performClick();
		while (!sms.isFinishing()) shadowOf(Looper.getMainLooper()).runOneTask();
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("短信发送中..13800000002[1/2]", shadowOf(nm).getNotification(2).extras.getString(Notification.EXTRA_TITLE));
		idle(100);
		assertEquals("短信已在后台进行发送!", toast());
		assertEquals("13800000001", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
		// The progress notification is removed once every number has been sent.
		assertNull(shadowOf(nm).getNotification(2));
	}

	@Test
	public void sendSmsWithoutNumbersCloses() throws Exception {
		// With no "mobiles" extra the page must close at once.
		ASendSms sms = Robolectric.buildActivity(ASendSms.class, new Intent().putExtra("content", "x")).setup().get();
		assertTrue(sms.isFinishing());
		assertEquals("缺少发送对象", toast());
	}
}
