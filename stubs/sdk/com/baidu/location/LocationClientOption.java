/** 百度定位 SDK 的替身 (stand-in): 定位参数 */
package com.baidu.location;

public class LocationClientOption {
	boolean openGps;
	String coorType;
	int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** 坐标系, 如 "bd09ll" */
	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/** 定位间隔 (毫秒) */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
