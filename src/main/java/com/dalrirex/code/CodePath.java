package com.dalrirex.code;

import android.os.Environment;

/**
 * 本地缓存目录（均以 "/" 结尾，由 MyFile.createAllDir() 创建）
 */
public class CodePath {
	/** 缓存根目录 */
	public static String CACHE = Environment.getExternalStorageDirectory() + "/dalrirex/cache/";
	/** 语音 */
	public static String CACHE_AUDIO = CACHE + "audio/";
	/** 图片 */
	public static String CACHE_PHOTO = CACHE + "photo/";
	/** 视频 */
	public static String CACHE_VIDEO = CACHE + "video/";
}
