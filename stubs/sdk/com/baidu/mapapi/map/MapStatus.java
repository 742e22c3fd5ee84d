/** 百度地图 SDK 的替身 (stand-in): 地图状态 (中心点和缩放级别) */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatus {
	public final LatLng target;
	public final float zoom;

	MapStatus(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	/** 该缩放级别下一个像素对应的度数 (256 像素的瓦片, 每级放大一倍) */
	static double degreesPerPixel(float zoom) {
		return 360 / (256 * Math.pow(2, zoom));
	}
}
