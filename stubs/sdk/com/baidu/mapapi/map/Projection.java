/** 百度地图 SDK 的替身 (stand-in): 屏幕坐标 → 经纬度 (以地图中心为基准, 按缩放级别换算) */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
	private final MapStatus status;
	private final int width, height;

	Projection(MapStatus status, int width, int height) {
		this.status = status;
		this.width = width;
		this.height = height;
	}

	/** 地图未布局 (没有大小) 时返回地图中心 */
	public LatLng fromScreenLocation(Point p) {
		if (width == 0 || height == 0) {
			return status.target;
		}
		double d = MapStatus.degreesPerPixel(status.zoom);
		return new LatLng(status.target.latitude - (p.y - height / 2.0) * d,
				status.target.longitude + (p.x - width / 2.0) * d);
	}
}
