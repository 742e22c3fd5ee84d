/** 百度地图 SDK 的替身 (stand-in): 地图控件, 不绘制地图, 只持有它的 BaiduMap (从布局 inflate) */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private final BaiduMap map = new BaiduMap(this);

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 每次返回同一个 BaiduMap */
	public BaiduMap getMap() {
		return map;
	}

	public void onPause() {
	}

	public void onResume() {
	}

	/** 销毁: 清除覆盖物和信息窗 */
	public void onDestroy() {
		map.clear();
		map.hideInfoWindow();
	}
}
