/** 百度定位 SDK 的替身 (stand-in): 一次定位结果 (由 LocationClient 填写) */
package com.baidu.location;

public class BDLocation {
	/** GPS定位结果 */
	public static final int TypeGpsLocation = 61;
	/** 网络定位结果 */
	public static final int TypeNetWorkLocation = 161;

	String time;
	double latitude, longitude;
	float radius, speed;
	int locType;
	String addrStr;

	public String getTime() {
		return time;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	public float getSpeed() {
		return speed;
	}

	public int getLocType() {
		return locType;
	}

	/** 地址 (未要求地址时为 null) */
	public String getAddrStr() {
		return addrStr;
	}
}
