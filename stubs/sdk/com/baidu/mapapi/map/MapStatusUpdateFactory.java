/** 百度地图 SDK 的替身 (stand-in): 生成地图状态变化 (移动中心、缩放、平移) */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdateFactory {

	public static MapStatusUpdate newLatLng(final LatLng ll) {
		return new MapStatusUpdate() {
			MapStatus apply(MapStatus s) {
				return new MapStatus(ll, s.zoom);
			}
		};
	}

	public static MapStatusUpdate zoomBy(final float amount) {
		return new MapStatusUpdate() {
			MapStatus apply(MapStatus s) {
				return new MapStatus(s.target, s.zoom + amount);
			}
		};
	}

	public static MapStatusUpdate zoomTo(final float zoom) {
		return new MapStatusUpdate() {
			MapStatus apply(MapStatus s) {
				return new MapStatus(s.target, zoom);
			}
		};
	}

	public static MapStatusUpdate newLatLngZoom(final LatLng ll, final float zoom) {
		return new MapStatusUpdate() {
			MapStatus apply(MapStatus s) {
				return new MapStatus(ll, zoom);
			}
		};
	}

	/** 按像素平移 (x 向右, y 向下) */
	public static MapStatusUpdate scrollBy(final int x, final int y) {
		return new MapStatusUpdate() {
			MapStatus apply(MapStatus s) {
				double d = MapStatus.degreesPerPixel(s.zoom);
				return new MapStatus(new LatLng(s.target.latitude - y * d, s.target.longitude + x * d), s.zoom);
			}
		};
	}
}
