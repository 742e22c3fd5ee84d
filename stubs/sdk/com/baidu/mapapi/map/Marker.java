/** 百度地图 SDK 的替身 (stand-in): 标注点覆盖物 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
	private final LatLng position;
	private final String title;
	private final BitmapDescriptor icon;
	private int zIndex;
	private float anchorX, anchorY;

	Marker(LatLng position, String title, BitmapDescriptor icon) {
		this.position = position;
		this.title = title;
		this.icon = icon;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public void setZIndex(int zIndex) {
		this.zIndex = zIndex;
	}

	/** 图标锚点 (0~1, 相对图标宽高) */
	public void setAnchor(float x, float y) {
		anchorX = x;
		anchorY = y;
	}
}
