/** 友盟推送 SDK 的替身 (stand-in): 推送服务不重建, 统计应用启动什么也不做 */
package com.umeng.message;

import android.content.Context;

public class PushAgent {
	private static final PushAgent instance = new PushAgent();

	public static PushAgent getInstance(Context context) {
		return instance;
	}

	/** 统计应用启动 */
	public void onAppStart() {
	}
}
