package com.dalrirex.tools;

import android.content.Context;
import android.os.Handler;
import android.telephony.SmsManager;

import java.util.ArrayList;

/**
 * 发送短信
 */
public class MySms {
	/** 长短信每段的字数（中文短信分段的上限） */
	private static final int PART_LEN = 67;

	public MySms(Context c) {
	}

	/**
	 * 准备发送（可重复调用）
	 * @return
	 */
	public MySms start() {
		return this;
	}

	/**
	 * 给每个号码发送 content（长短信按 PART_LEN 拆分），交给系统发送后（失败也一样）给 onSent 发一次消息
	 * @param mobiles
	 * @param content
	 * @param onSent
	 */
	public void send(String[] mobiles, String content, Handler onSent) {
		try {
			SmsManager sms = SmsManager.getDefault();
			ArrayList<String> parts = new ArrayList<String>();
			for (int i = 0; i < content.length(); i += PART_LEN) {
				parts.add(content.substring(i, Math.min(content.length(), i + PART_LEN)));
			}
			for (String mobile : mobiles) {
				try {
					sms.sendMultipartTextMessage(mobile, null, parts, null, null);
				} catch (Exception e) {
					e.printStackTrace(); // 这个号码发不了，接着发下一个
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		onSent.sendEmptyMessage(0);
	}

	/**
	 * 结束
	 */
	public void onDestroy() {
	}
}
