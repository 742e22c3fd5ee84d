/** 百度地图 SDK 的替身 (stand-in): 从资源、Bitmap 或 View 生成图标 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import com.baidu.mapapi.SDKInitializer;

public class BitmapDescriptorFactory {

	/** 资源图片 (SDKInitializer 未初始化或资源不是图片时 Bitmap 为 null) */
	public static BitmapDescriptor fromResource(int resId) {
		Context c = SDKInitializer.getContext();
		return new BitmapDescriptor(c == null ? null : BitmapFactory.decodeResource(c.getResources(), resId));
	}

	public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
		return new BitmapDescriptor(bitmap);
	}

	/** 把 View 按其自身大小画成图片 */
	public static BitmapDescriptor fromView(View v) {
		v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		if (v.getWidth() == 0 || v.getHeight() == 0) {
			return new BitmapDescriptor(null);
		}
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return new BitmapDescriptor(b);
	}
}
