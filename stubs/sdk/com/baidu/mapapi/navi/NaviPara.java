/** 百度地图 SDK 的替身 (stand-in): 导航参数 (起点、终点及其名称) */
package com.baidu.mapapi.navi;

import com.baidu.mapapi.model.LatLng;

public class NaviPara {
	public LatLng startPoint;
	public String startName;
	public LatLng endPoint;
	public String endName;
}
