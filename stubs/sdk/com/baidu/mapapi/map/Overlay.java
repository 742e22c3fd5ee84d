/** 百度地图 SDK 的替身 (stand-in): 地图上的覆盖物 (如折线) */
package com.baidu.mapapi.map;

public class Overlay {
	/** 所在地图, 已移除时为 null */
	BaiduMap map;

	/** 从地图上移除, 可重复调用 */
	public void remove() {
		if (map != null) {
			map.overlays.remove(this);
			map = null;
		}
	}
}
