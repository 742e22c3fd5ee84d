package com.dalrirex.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

/**
 * 本地图片缩略图的异步加载与内存缓存
 */
public class BitmapCache {
	/** 缩略图最大边长 */
	private static final int SIZE = 256;
	private static final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public interface ImageCallback {
		void imageLoad(ImageView imageView, Bitmap bitmap, Object... params);
	}

	/**
	 * 在后台解码 sourcePath（thumbPath 不为空时用它）的缩略图，完成后在主线程回调 callback.imageLoad(iv, bitmap, sourcePath)；
	 * callback 为 null 时，若 iv 的 tag 仍为 sourcePath 则直接显示
	 * @param iv
	 * @param thumbPath
	 * @param sourcePath
	 * @param callback
	 */
	public void displayBmp(final ImageView iv, String thumbPath, final String sourcePath, final ImageCallback callback) {
		final String path = (thumbPath == null || thumbPath.equals("")) ? sourcePath : thumbPath;
		Bitmap bmp = mCache.get(path);
		if (bmp != null) {
			show(iv, bmp, sourcePath, callback);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bmp = decode(path);
				if (bmp == null) {
					return;
				}
				mCache.put(path, bmp);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						show(iv, bmp, sourcePath, callback);
					}
				});
			}
		}).start();
	}

	private void show(ImageView iv, Bitmap bmp, String sourcePath, ImageCallback callback) {
		if (callback != null) {
			callback.imageLoad(iv, bmp, sourcePath);
		} else if (sourcePath.equals(iv.getTag())) {
			iv.setImageBitmap(bmp);
		}
	}

	/** 按 SIZE 缩小解码 */
	private static Bitmap decode(String path) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opt);
		int sample = 1;
		while (opt.outWidth / (sample * 2) >= SIZE && opt.outHeight / (sample * 2) >= SIZE) {
			sample *= 2;
		}
		opt.inJustDecodeBounds = false;
		opt.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opt);
	}
}
