/** 百度地图 SDK 的替身 (stand-in): 初始化, 记下应用的 Context (从资源生成图标时要用) */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	private static Context context;

	public static void initialize(Context c) {
		context = c.getApplicationContext();
	}

	/** 替身自用: initialize 时记下的 Context (未初始化时为 null) */
	public static Context getContext() {
		return context;
	}
}
