/**
 * 百度地图 SDK 的替身 (stand-in): 地图本身。记下覆盖物、信息窗和地图状态;
 * 状态改变后在主线程通知状态监听器; clickMarker 供测试模拟点击 Marker。
 */
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaiduMap {
	private final MapView view;
	final List<Overlay> overlays = new CopyOnWriteArrayList<Overlay>();
	private InfoWindow infoWindow;
	MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12);
	private OnMapStatusChangeListener statusListener;
	private OnMarkerClickListener markerListener;

	BaiduMap(MapView view) {
		this.view = view;
	}

	/** 添加覆盖物 (MarkerOptions 得到 Marker), 可在任意线程调用 */
	public Overlay addOverlay(OverlayOptions options) {
		Overlay o = options.create();
		o.map = this;
		overlays.add(o);
		return o;
	}

	/** 清除所有覆盖物 */
	public void clear() {
		for (Overlay o : overlays) {
			o.map = null;
		}
		overlays.clear();
	}

	/** 改变地图状态, 然后在主线程通知状态监听器 */
	public void animateMapStatus(MapStatusUpdate u) {
		status = u.apply(status);
		final MapStatus s = status;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				OnMapStatusChangeListener l = statusListener;
				if (l != null) {
					l.onMapStatusChangeStart(s);
					l.onMapStatusChange(s);
					l.onMapStatusChangeFinish(s);
				}
			}
		});
	}

	public void showInfoWindow(InfoWindow w) {
		infoWindow = w;
	}

	public void hideInfoWindow() {
		infoWindow = null;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener l) {
		statusListener = l;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener l) {
		markerListener = l;
	}

	public Projection getProjection() {
		return new Projection(status, view.getWidth(), view.getHeight());
	}

	/** 测试用: 当前地图状态 */
	public MapStatus getMapStatus() {
		return status;
	}

	/** 测试用: 地图上的覆盖物 */
	public List<Overlay> getOverlays() {
		return overlays;
	}

	/** 测试用: 正在显示的信息窗 (没有时为 null) */
	public InfoWindow getInfoWindow() {
		return infoWindow;
	}

	/** 测试用: 模拟点击 Marker, 返回监听器的结果 */
	public boolean clickMarker(Marker m) {
		return markerListener != null && markerListener.onMarkerClick(m);
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}
}
