/** 百度地图 SDK 的替身 (stand-in): 覆盖物选项, BaiduMap.addOverlay 用它生成覆盖物 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
	abstract Overlay create();
}
