package com.dalrirex.code;

import com.dalrirex.view.MyBadge;

/**
 * 未读数量，并刷新对应的角标
 */
public class CodeNotifyNum {
	/** 未读通知数 */
	public static int mMsg = 0;
	/** 未读聊天消息数 */
	public static int mTalk = 0;

	public static void setAll() {
		setMsg();
		setTalk();
	}

	public static void setMsg() {
		for (MyBadge b : CodeActivity.mListMsg) {
			if (mMsg > 0) {
				b.show(String.valueOf(mMsg));
			} else {
				b.hide();
			}
		}
	}

	public static void setTalk() {
		for (MyBadge b : CodeActivity.mListTalk) {
			if (mTalk > 0) {
				b.show(String.valueOf(mTalk));
			} else {
				b.hide();
			}
		}
	}
}
