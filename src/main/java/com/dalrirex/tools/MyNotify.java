package com.dalrirex.tools;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.dalrirex.code.CodeNotifyNum;
import com.dalrirex.model.ModelMsg;
import com.dalrirex.vo.VoMsg;

/**
 * 状态栏通知
 */
public class MyNotify {
	private static final String CHANNEL = "dalrirex";
	private Context c;
	private NotificationManager nm;
	/** 点击通知时启动的 Intent，可为 null */
	private Intent mClickIntent;
	private int mFlags = 0;
	private String mTicker = "";
	private String mTitle = "";
	private String mText = "";

	public MyNotify(Context c) {
		this(c, null);
	}

	/**
	 * @param c
	 * @param clickIntent 点击通知时启动
	 */
	public MyNotify(Context c, Intent clickIntent) {
		this.c = c;
		this.mClickIntent = clickIntent;
		nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL, "虾游", NotificationManager.IMPORTANCE_DEFAULT));
		}
	}

	/**
	 * 设置内容
	 * @param ticker 状态栏滚动文字
	 * @param title 标题
	 * @param text 内容
	 * @return
	 */
	public MyNotify setContent(String ticker, String title, String text) {
		mTicker = ticker;
		mTitle = title;
		mText = text;
		return this;
	}

	/**
	 * 显示（同一 id 再次调用则更新）
	 * @param id
	 * @return
	 */
	public MyNotify show(int id) {
		Notification.Builder b = Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(c, CHANNEL) : new Notification.Builder(c);
		b.setSmallIcon(android.R.drawable.stat_notify_chat).setTicker(mTicker).setContentTitle(mTitle).setContentText(mText).setWhen(System.currentTimeMillis());
		if (mClickIntent != null) {
			mClickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			b.setContentIntent(PendingIntent.getActivity(c, id, mClickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		Notification n = b.build();
		n.flags |= mFlags;
		nm.notify(id, n);
		return this;
	}

	/**
	 * 移除
	 * @param id
	 * @return
	 */
	public MyNotify hide(int id) {
		nm.cancel(id);
		return this;
	}

	/**
	 * 点击后自动消失
	 */
	public void setClickHide() {
		mFlags |= Notification.FLAG_AUTO_CANCEL;
	}

	/**
	 * 不可清除
	 */
	public void setNoClear() {
		mFlags |= Notification.FLAG_NO_CLEAR;
	}

	/**
	 * 获取新通知（可在无 Looper 的线程调用）：在主线程读取通知缓存，更新未读角标，再向服务器请求新通知，收到后再更新角标
	 * @param type
	 */
	public static void getNewNotify(final String type) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				final ModelMsg model = ModelMsg.getInstance();
				model.getCacheList();
				setNum(model);
				model.getNewList(type, new Handler() {
					@Override
					public void handleMessage(android.os.Message msg) {
						setNum(model);
					}
				});
			}
		});
	}

	/** 未读通知数（消息角标），其中的私信数（虾聊角标） */
	private static void setNum(ModelMsg model) {
		int noRead = 0, talk = 0;
		for (VoMsg vo : model.mData) {
			if (vo.isread == 0) {
				noRead++;
				if (vo.typeid == 1) {
					talk++;
				}
			}
		}
		CodeNotifyNum.mMsg = noRead;
		CodeNotifyNum.mTalk = talk;
		CodeNotifyNum.setAll();
	}
}
