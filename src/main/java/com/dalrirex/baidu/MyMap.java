package com.dalrirex.baidu;

import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.dalrirex.R;
import com.dalrirex.tools.Url;

import java.util.ArrayList;
import java.util.List;

/**
 * 百度地图API调用
 */
public class MyMap {
	private BaiduMap map;
	private MapStatusUpdate u;
	private List<BitmapDescriptor> listBitmap = new ArrayList<BitmapDescriptor>();
	private List<Marker> mListMarker = new ArrayList<Marker>();
	private List<Overlay> mListOverlay = new ArrayList<Overlay>();
	public MyMap(BaiduMap map){
		this.map = map;
	}
	
	/**
	 * 设置地图中心点
	 * @param lng 经度
	 * @param lat 纬度
	 */
	public void setCenter(double lng, double lat){
		u = MapStatusUpdateFactory.newLatLng(getLngLat(lng, lat));
		update();
	}
	
	public void setZoomLevel(float zoomLevel){
		u = MapStatusUpdateFactory.zoomTo(zoomLevel);
		update();
	}
	
	/**
	 * 设置地图中心点和缩放级别
	 * @param lng 经度
	 * @param lat 纬度
	 * @param zoomLevel 缩放级别
	 */
	public void setCenterAndZoom(double lng, double lat, float zoomLevel){
		u = MapStatusUpdateFactory.newLatLngZoom(getLngLat(lng, lat), zoomLevel);
		update();
	}
	
	public LatLng getLngLat(double lng, double lat){
		// LatLng takes latitude first, so the arguments are swapped here; callers pass longitude
		// first.
		return new LatLng(lat, lng);
	}
	
	/**
	 * 移动地图
	 */
	public void scrollBy(int x, int y){
		u = MapStatusUpdateFactory.scrollBy(x, y);
		update();
	}
	
	public Marker addMarker(double x, double y, String addr){
		return addMarker(x, y, addr, R.drawable.icon_map_mark);
	}
	
	public Marker addMarker(double x, double y, String addr, int resid){
		BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(resid);
		return addMarker(x, y, addr, icon);
	}
	
	/**
	 * 根据URL地址配置Mark
	 * @param x 经度
	 * @param y 纬度
	 * @param addr 地址
	 * @param iconPath 图标URL地址或Path路径
	 */
	public Marker addMarker(double x, double y, String addr, String iconPath){
		BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(Url.getHttpBitmap(iconPath));
		return addMarker(x, y, addr, icon);
	}
	
	/**
	 * Mark 指定View
	 * @param x 经度
	 * @param y 纬度
	 * @param addr 地址
	 * @param iconView View对象
	 */
	public Marker addMarker(double x, double y, String addr, View iconView){
		BitmapDescriptor icon = BitmapDescriptorFactory.fromView(iconView );
		return addMarker(x, y, addr, icon);
	}
	
	/**
	 * 添加Marker
	 * @param x 经度
	 * @param y 纬度
	 * @param addr 地址
	 * @param icon 图标
	 */
	public Marker addMarker(double x, double y, String addr, BitmapDescriptor icon){
		// x is longitude and y latitude, so they go into LatLng in reverse order.
		LatLng ll = new LatLng(y,x);
		
		OverlayOptions ooA = new MarkerOptions().position(ll).title(addr).icon(icon);
		// Each icon is kept so onDestroy can recycle it even after the marker list has been
		// cleared.
		listBitmap.add(icon);
		
		// Markers are tracked so their icons can be recycled in clearMarker and onDestroy.
		Marker mark = (Marker)map.addOverlay(ooA);
		mListMarker.add(mark);
		return mark;
	}
	
	/**
	 * 画线
	 */
	public Overlay addLine(List<LatLng> list, int color, int width){
		OverlayOptions ooPolyline = new PolylineOptions().width(width).color(color).points(list);
		Overlay line = map.addOverlay(ooPolyline);
		mListOverlay.add(line);
		return line;
	}
	
	/**
	 * Recycles each tracked marker's icon and removes each tracked line before clearing everything
	 * else on the map; both lists end up empty.
	 */
	public void clearMarker(){
		while(mListMarker.size() > 0){
			mListMarker.get(0).getIcon().recycle();
			mListMarker.remove(0);
		}
		while(mListOverlay.size() > 0){
			mListOverlay.get(0).remove();
			mListOverlay.remove(0);
		}
		map.clear();
	}
	
	private void clearIconBitmap(){
		while(listBitmap.size() > 0){
			listBitmap.get(0).recycle();
			listBitmap.remove(0);
		}
	}
	
	public void clearOverlay(View view){
		map.clear();
	}
	
	/**
	 * This animates whichever update the last setter stored in u, so every caller must assign u
	 * first.
	 */
	private void update(){
		map.animateMapStatus(u);
	}

	public void onDestroy(){
		// Icons recorded by addMarker are recycled before the icons of any markers still tracked.
		clearIconBitmap();
		
		while(mListMarker.size() > 0){
			mListMarker.get(0).getIcon().recycle();
			mListMarker.remove(0);
		}
	}
}
