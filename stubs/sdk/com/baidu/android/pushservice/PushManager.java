/** 百度推送 SDK 的替身 (stand-in): 推送服务不重建, 开启/关闭推送什么也不做 */
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {
	/** 最近一次开启推送时用的 api key */
	public static String apiKey;

	/** 开启推送 (loginType 0 = api key 方式) */
	public static void startWork(Context context, int loginType, String apiKey) {
		PushManager.apiKey = apiKey;
	}

	/** 关闭推送 */
	public static void stopWork(Context context) {
	}
}
