/** 百度地图 SDK 的替身 (stand-in): 一次地图状态变化 (由 MapStatusUpdateFactory 生成) */
package com.baidu.mapapi.map;

public abstract class MapStatusUpdate {
	abstract MapStatus apply(MapStatus s);
}
