/*
 * Shows on a Baidu map the places passed in the "map" intent extra, each a map holding lng, lat
 * and addr, and draws a marker for each place plus a red line from it to the user's own position
 * in BaseConf.vo_map. The map centres on the last place, and an info window there shows its
 * address and its distance from the user. The nav button starts Baidu app navigation from the user
 * to that last place, and if the app can't navigate it offers web navigation. initMap must run
 * before _2_data, because _2_data draws through mymap.
 */
package com.dalrirex.activity;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviPara;
import com.baidu.mapapi.utils.DistanceUtil;
import com.dalrirex.BaseActivity;
import com.dalrirex.BaseConf;
import com.dalrirex.R;
import com.dalrirex.baidu.MyMap;
import com.dalrirex.dialog.MyAlertDialog;
import com.dalrirex.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ADisplayMap extends BaseActivity {

	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private MyMap mymap;
	private ArrayList<HashMap<String, Object>> mData;
	private LatLng myPoint, taPoint;

	@Override
	protected void setLayout() {
		mLayoutid = R.layout.a_display_map;
		mPageTitle = "查看位置";
	}

	@Override
	protected void initView() {
		_1_view();
		_3_listen();
		// _2_data comes last because it needs the mymap that _1_view creates.
		_2_data();
	}

	void _1_view() {
		initMap();
	}

	void _3_listen() {
		aq.id(R.id.btn_location).clicked(click);
		aq.id(R.id.btn_nav).clicked(click);
	}

	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_location:
				// MyMap takes longitude before latitude, the reverse of LatLng.
				mymap.setCenter(BaseConf.vo_map.lng, BaseConf.vo_map.lat);
				break;
			case R.id.btn_nav:
				// taPoint stays null when the list held no places.
				startNavi(myPoint, taPoint);
				break;
			default:
				break;
			}
		}
	};

	void _2_data() {
		mData = (ArrayList<HashMap<String, Object>>) getIntent()
				.getSerializableExtra("map");

		// 我的位置
		myPoint = new LatLng(BaseConf.vo_map.lat, BaseConf.vo_map.lng);

		Marker m = null;
		for (int i = 0; i < mData.size(); i++) {
			m = mymap.addMarker(Double.valueOf(mData.get(i).get("lng")
					.toString()), Double.valueOf(mData.get(i).get("lat")
					.toString()), mData.get(i).get("addr").toString());

			List<LatLng> points = new ArrayList<LatLng>();
			points.add(new LatLng(Double.valueOf(mData.get(i).get("lat")
					.toString()), Double.valueOf(mData.get(i).get("lng")
					.toString())));
			points.add(myPoint);

			// 0xffff0000 is opaque red in ARGB, and the line is 3 wide.
			mymap.addLine(points, 0xffff0000, 3);
		}

		// m holds the last marker added, or null for an empty list, in which case no centring and
		// no info window happen.
		if (m != null) {
			mymap.setCenterAndZoom(m.getPosition().longitude, m.getPosition().latitude, 15);
			taPoint = new LatLng(m.getPosition().latitude, m.getPosition().longitude);
			
			// 显示距离
			TextView tv = new TextView(act);
			// Uses the last entry's addr, which matches marker m.
			tv.setText(mData.get(mData.size() - 1).get("addr").toString()
					+ "\n距离我"
					+ Utils.getKM(DistanceUtil.getDistance(taPoint, myPoint))
					+ "km");
			tv.setGravity(Gravity.CENTER);
			tv.setBackgroundColor(0x80000000);
			tv.setTextColor(Color.WHITE);
			tv.setPadding(10, 5, 10, 5);
			tv.setTextSize(14);
			// The -60 y offset lifts the window above the marker.
			InfoWindow mInfoWindow = new InfoWindow(tv, taPoint, -60);
			mBaiduMap.showInfoWindow(mInfoWindow);
		}

		double x = BaseConf.vo_map.lng;
		double y = BaseConf.vo_map.lat;
		// The user's own marker is added last, with its own icon_geo image.
		mymap.addMarker(x, y, "", R.drawable.icon_geo);
	}

	/**********************************************
	 * 
	 * 
	 * 
	 * 地图部分通用代码
	 **********************************************/

	private void initMap() {
		mMapView = (MapView) findViewById(R.id.mapview);
		mBaiduMap = mMapView.getMap();
		mymap = new MyMap(mBaiduMap);
		mymap.clearMarker();
	}

	private void startNavi(LatLng pt1, LatLng pt2) {

		NaviPara para = new NaviPara();
		para.startPoint = pt1;
		para.startName = "从这里开始";
		para.endPoint = pt2;
		para.endName = "到这里结束";

		try {
			BaiduMapNavigation.openBaiduMapNavi(para, this);

		} catch (BaiduMapAppNotSupportNaviException e) {
			e.printStackTrace();
			new MyAlertDialog(act)
					.showAlert("您尚未安装百度地图，需要打开Web端地图导航吗？",
							new Handler() {
								@Override
								public void handleMessage(Message msg) {
									startWebNavi(pt1, pt2);
									super.handleMessage(msg);
								}
							});
		}

	}

	private void startWebNavi(LatLng pt1, LatLng pt2) {

		NaviPara para = new NaviPara();
		para.startPoint = pt1;
		para.endPoint = pt2;

		BaiduMapNavigation.openWebBaiduMapNavi(para, this);

	}

	@Override
	protected void onDestroy() {
		// The info window is hidden before the map view is destroyed.
		mBaiduMap.hideInfoWindow();
		mMapView.onDestroy();
		super.onDestroy();
	}
}
