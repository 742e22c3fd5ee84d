package com.dalrirex.service;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

public class SmsReciver {
	private ContentResolver mContentResolver = null;
	private Uri mUri = null;
	private SMSContentObserver mServer;
	private Handler mHandlerOver;

	public void start(Context c, Handler handler) {
		mServer = new SMSContentObserver(new Handler());
		mHandlerOver = handler;
		mUri = Uri.parse("content://sms");
		mContentResolver = c.getContentResolver();
		mContentResolver.registerContentObserver(mUri, true, mServer);
	}

	public void stop() {
		// Guards a stop with no prior start, when no observer was registered.
		if (mServer != null) {
			mContentResolver.unregisterContentObserver(mServer);
		}
	}

	private class SMSContentObserver extends ContentObserver {
		public SMSContentObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);

			String[] projection = new String[] { "_id", "address", "body",
					"type" };
			// Rows are sorted by date descending, so only the first row, the newest message, is
			// checked.
			Cursor cursor = mContentResolver.query(mUri, projection, null, null,
					"date desc");
			if (cursor == null) {
				return;
			}
			String body;
			try {
				if (cursor.moveToNext()) {
					body = cursor.getString(cursor.getColumnIndex("body"));
					// indexOf > 0 requires the marker after position 0, so a body that starts with
					// it is ignored.
					if (body.indexOf("虾游4位验证码") > 0) {
						String verifyCode = body;
						int index = verifyCode.indexOf("虾游4位");
						// The code is taken as the four characters ending one before the marker.
						// For example, a marker at index 10 gives substring(5, 9). An index below
						// 5 throws, which leaves the whole body in place, and the whole body then
						// fails the length check.
						int start = index - 5;
						int end = index - 1;
						try {
							verifyCode = verifyCode.substring(start, end);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (verifyCode.length() == 4) {
							if(mHandlerOver!=null){
								Message m=new Message();
								m.obj=verifyCode;
								mHandlerOver.sendMessage(m);
							}
						}
					}
				}
			} finally {
				cursor.close();
			}
		}
	}
}
