package com.dalrirex.tools;

import android.content.Context;
import android.widget.ImageView;

/**
 * 本地图片缩略图加载（列表用，显示前核对 ImageView 的 tag）
 */
public class ImageLoader {
	private BitmapCache mCache = new BitmapCache();

	public ImageLoader(Context c) {
	}

	/**
	 * 异步加载本地图片缩略图，iv 的 tag 仍为 path 时才显示
	 * @param path
	 * @param c
	 * @param iv
	 */
	public void load(String path, Context c, ImageView iv) {
		mCache.displayBmp(iv, "", path, null);
	}
}
