/*
 * Lets the user pick a point on a map and returns its coordinates and address to the calling
 * screen. Setup creates the map, a geocoder and a stored "my location" point. Each time the map
 * stops moving, and once 500 ms after setup, a screen point near the center is converted to
 * coordinates and sent for reverse geocoding. The asynchronous result fills in the address and a
 * tip showing the distance from my location. Confirming is allowed only after that address has
 * arrived.
 */
package com.dalrirex.activity;

import android.content.Intent;
import android.graphics.Point;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapStatusChangeListener;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.dalrirex.BaseActivity;
import com.dalrirex.BaseConf;
import com.dalrirex.R;
import com.dalrirex.baidu.MyMap;
import com.dalrirex.tools.Msg;
import com.dalrirex.tools.Utils;

public class ASelectMap extends BaseActivity implements OnGetGeoCoderResultListener {

	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private ImageView mLocationImg;
	private TextView mTip;
	private Button mBtnOk;

	private String mAddr = "";
	private LatLng mPoint;
	private Point mLocationPoint;
	private GeoCoder mSearch;

	private LatLng myPoint;
	private MyMap mymap;

	@Override
	protected void setLayout() {
		mLayoutid = R.layout.a_select_map;
		mPageTitle = "选择位置";
	}

	@Override
	protected void initView() {
		// bindViews must run first: through initMap it creates mBaiduMap, mymap and myPoint, which
		// bindListeners and showMyLocation dereference.
		bindViews();
		bindListeners();
		showMyLocation();
	}

	void bindViews() {
		mTip = (TextView) findViewById(R.id.tv_tip);
		mBtnOk = (Button) findViewById(R.id.btn_ok);
		aq.id(R.id.btn_page_ok).visible();
		initMap();
	}

	void bindListeners() {
		aq.id(R.id.btn_location).clicked(click);
		aq.id(R.id.btn_page_ok).clicked(click);
		mBtnOk.setOnClickListener(click);
		mBaiduMap.setOnMapStatusChangeListener(new OnMapStatusChangeListener() {

			@Override
			public void onMapStatusChangeStart(MapStatus arg0) {
			}

			@Override
			public void onMapStatusChangeFinish(MapStatus arg0) {
				// Runs after each pan or zoom ends, so every new resting position triggers one
				// reverse-geocode request.
				geo();
			}

			@Override
			public void onMapStatusChange(MapStatus arg0) {
			}
		});
	}

	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_location:
				showMyLocation();
				break;
			case R.id.btn_ok:
			case R.id.btn_page_ok:
				// An empty mAddr means the lookup for the current mPoint has not returned, or has
				// failed, so there is no address to return yet.
				if (mAddr.equals("")) {
					Msg.show("正在查找地址，请稍等..");
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("lng", mPoint.longitude);
				intent.putExtra("lat", mPoint.latitude);
				intent.putExtra("addr", mAddr);
				// The caller receives result code 114 with the extras lng and lat as doubles and
				// addr as a string.
				setResult(114, intent);
				finish();
				break;

			default:
				break;
			}
		}
	};

	void showMyLocation() {
		mymap.clearMarker();
		mymap.addMarker(myPoint.longitude, myPoint.latitude, "", R.drawable.icon_geo);
		mymap.setCenterAndZoom(myPoint.longitude, myPoint.latitude, 17f);
	}

	void geo() {
		setTip("正在查找地址，请稍等..");
		mAddr = "";// 新位置的地址查到之前不能确定
		// Example: with w=1080, h=1920 and an 80 px tall image, the sampled point is (540, 1000),
		// half the image height below the screen center.
		mLocationPoint = new Point(BaseConf.w / 2, (BaseConf.h / 2) + (mLocationImg.getHeight() / 2));
		mPoint = mMapView.getMap().getProjection().fromScreenLocation(mLocationPoint);
		mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(mPoint));
	}

	private void initMap() {
		mMapView = (MapView) findViewById(R.id.mapview);
		mBaiduMap = mMapView.getMap();
		mymap = new MyMap(mBaiduMap);
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		myPoint = new LatLng(BaseConf.vo_map.lat, BaseConf.vo_map.lng);
		mLocationImg = aq.id(R.id.img_location).getImageView();
		// geo() reads mLocationImg.getHeight(), which is 0 until the view has been laid out; this
		// delayed call runs the first lookup without waiting for the map to move.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				geo();
			}
		}, 500);
	}

	private void setTip(String tip) {
		mTip.setText(tip);
	}

	@Override
	protected void onDestroy() {
		mSearch.destroy();
		mMapView.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// On a null or failed result, mAddr stays empty, so the tip keeps its waiting text and
		// confirming stays blocked until a later lookup succeeds.
		if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
			mAddr = result.getAddress();
			// The distance is measured from the looked-up point to myPoint, the stored location,
			// not to the map's current center.
			setTip(mAddr + "\n" + "距离我" + Utils.getKM(DistanceUtil.getDistance(mPoint, myPoint)) + "km");
		}
	}
}
