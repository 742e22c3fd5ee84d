/** 百度地图 SDK 的替身 (stand-in): 折线选项 (线宽、颜色、经过的点) */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class PolylineOptions extends OverlayOptions {
	private int width, color;
	private List<LatLng> points;

	public PolylineOptions width(int width) {
		this.width = width;
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	public PolylineOptions points(List<LatLng> points) {
		this.points = points;
		return this;
	}

	/**
	 * Width, color and points are ignored here. A bare Overlay is made, unlike the Baidu SDK,
	 * which makes a Polyline.
	 */
	Overlay create() {
		return new Overlay();
	}
}
