/** 百度地图 SDK 的替身 (stand-in): 经纬度坐标 (构造参数顺序为 纬度, 经度) */
package com.baidu.mapapi.model;

public class LatLng {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
