/** 百度地图 SDK 的替身 (stand-in): 地图上某点处显示的信息窗 (一个 View) */
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
	private final View view;
	private final LatLng position;
	private final int yOffset;

	public InfoWindow(View view, LatLng position, int yOffset) {
		this.view = view;
		this.position = position;
		this.yOffset = yOffset;
	}

	/** 测试用: 信息窗的内容 */
	public View getView() {
		return view;
	}
}
