package com.dalrirex.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 推送相关工具
 */
public class PushUtils {

	/** 读取 AndroidManifest 中 application 的 meta-data 值，出错返回 null */
	public static String getMetaValue(Context c, String metaKey) {
		try {
			ApplicationInfo ai = c.getPackageManager().getApplicationInfo(c.getPackageName(), PackageManager.GET_META_DATA);
			if (ai.metaData != null) {
				return ai.metaData.getString(metaKey);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
