package com.dalrirex.tools;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 手机通讯录
 */
public class MyContacts {

	/**
	 * 异步读取通讯录，每个电话号码一项（name、mobile、pic、py），按 py 排序，
	 * 完成后 msg.obj = List<HashMap<String, Object>> 发给 onDone
	 * @param a
	 * @param onDone
	 */
	public void getData(Activity a, final Handler onDone) {
		final ContentResolver cr = a.getContentResolver();
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<HashMap<String, Object>> list = read(cr);
				new MyPinYin().setDataPy(list, "name");
				Message msg = onDone.obtainMessage();
				msg.obj = list;
				onDone.sendMessage(msg);
			}
		}).start();
	}

	private List<HashMap<String, Object>> read(ContentResolver cr) {
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		Cursor cursor = null;
		try {
			cursor = cr.query(Phone.CONTENT_URI, new String[] { Phone.DISPLAY_NAME, Phone.NUMBER, Phone.CONTACT_ID, Phone.PHOTO_ID }, null, null, null);
			while (cursor != null && cursor.moveToNext()) {
				String mobile = cleanMobile(cursor.getString(1));
				if (mobile.equals("")) {
					continue;
				}
				String name = cursor.getString(0);
				HashMap<String, Object> hm = new HashMap<String, Object>();
				hm.put("name", name == null ? mobile : name);
				hm.put("mobile", mobile);
				hm.put("pic", cursor.getLong(3) > 0 ? getPhoto(cr, cursor.getLong(2)) : null);
				list.add(hm);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/** 联系人头像，没有时为 null */
	private Bitmap getPhoto(ContentResolver cr, long contactId) {
		Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
		InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(cr, uri);
		if (in == null) {
			return null;
		}
		Bitmap bmp = BitmapFactory.decodeStream(in);
		try {
			in.close();
		} catch (IOException e) {
		}
		return bmp;
	}

	/** 只保留数字，去掉 +86 / 86 前缀 */
	private String cleanMobile(String number) {
		if (number == null) {
			return "";
		}
		String s = number.replaceAll("[^0-9]", "");
		if (s.length() == 13 && s.startsWith("86")) {
			s = s.substring(2);
		}
		return s;
	}
}
