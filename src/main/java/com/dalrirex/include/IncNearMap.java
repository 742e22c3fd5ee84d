/*
 * Shows nearby users on a Baidu map inside a host layout. init loads the two marker backgrounds,
 * inflates the view and sets up the map. The map is centred on the cached position in
 * BaseConf.vo_map, or a location fix runs first. Either way, A1 is then asked to fetch its data.
 * setData walks A1.mData, adding per item a photo marker and a red line to the current position
 * from a worker thread. The host must forward pause, resume and destroy.
 */
package com.dalrirex.include;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.dalrirex.BaseConf;
import com.dalrirex.R;
import com.dalrirex.activity.home.A1;
import com.dalrirex.baidu.MyLocation;
import com.dalrirex.baidu.MyMap;
import com.dalrirex.dialog.FlippingLoadingDialog;
import com.dalrirex.model.ModelUser;
import com.dalrirex.tools.MyImage;
import com.dalrirex.tools.Url;
import com.dalrirex.tools.Utils;
import com.dalrirex.vo.VoMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class IncNearMap implements View.OnClickListener{
	private LinearLayout root;
	private ImageButton mBtnLocation;	
	private FlippingLoadingDialog mLoadingDialog;
	private MyLocation mMyLocation;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private A1 mA1;
	/**
	 * Index 0 is used when the user's sex is "1" and index 1 otherwise; both are recycled in
	 * onDestroy, so no marker can be built after that.
	 */
	private Bitmap[] mSexDr;
	private MyImage mMyImage;
	private MyMap map;
	/**
	 * Marker for the own position; doLocation removes it before each new fix so only one is shown.
	 */
	private Marker mMarkerLocal;	
	
	public IncNearMap(A1 a1) {
		mA1=a1;
	}
	
	/**
	 * Must run before setData or onClick, because it creates the map, the dialog and the bitmaps
	 * those calls use.
	 */
	public void init(LinearLayout v) {
		root = v;
		mMyImage=new MyImage();
		mSexDr = new Bitmap[] {
				BitmapFactory.decodeResource(root.getResources(), R.drawable.map_location_man),
				BitmapFactory.decodeResource(root.getResources(), R.drawable.map_location_woman)};
		_1_initView();
		_2_initListen();
	}

	private void _1_initView() {
		root.addView(Utils.incView(root.getContext(), R.layout.inc_near_map));
		mBtnLocation=(ImageButton)root.findViewById(R.id.btn_location);
		mLoadingDialog = new FlippingLoadingDialog(root.getContext(),"正在定位，请稍等..");
		initMap();
	}
	private void _2_initListen() {
		mBtnLocation.setOnClickListener(this);
	}
	public void setData() {
		addMapMarker(0);
	}	

	private void initMap(){
		mMyLocation=new MyLocation(root.getContext());
		mMapView=(MapView)root.findViewById(R.id.mapview);
		mBaiduMap = mMapView.getMap();
	    map=new MyMap(mBaiduMap);
	    //地图Marker点击事件
	    mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener(){
			@Override
			public boolean onMarkerClick(Marker m) {
				// User markers carry the user id as their title, so a non-empty, non-numeric title
				// would make Integer.valueOf throw.
				if (m.getTitle().equals("")) return false;// 自己位置的Marker没有虾友id
				int id=Integer.valueOf(m.getTitle()); 
				ModelUser.viewPage(id);
				return false;
			}
	    });
		// Only a positive latitude counts as a cached position; any other value starts a fresh
		// fix.
		if (BaseConf.vo_map.lat > 0) {//当前是否有缓存定位
			gotoMyLocation();
			mA1.getData();
		}
		else{
			doLocation(true);
		}
	}
	/**
	 * isGetData is true on first setup so data is fetched after the fix, and false from the
	 * location button, which only recentres.
	 */
	private void doLocation(final boolean isGetData) {
		if(mMarkerLocal!=null){mMarkerLocal.remove();}
		mLoadingDialog.setText("正在进行定位，请稍等..");
        mLoadingDialog.setCancelable(true);
        mLoadingDialog.setCanceledOnTouchOutside(false);
        // A failure to show the dialog is only printed, so the fix still runs.
        try {
			mLoadingDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
        // The Handler is created on the calling thread, so the result is applied there; msg.obj
        // must be a VoMap.
        mMyLocation.start(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				BaseConf.vo_map = (VoMap)msg.obj;
				gotoMyLocation();
				if(isGetData){
					mA1.getData();
				}
				mLoadingDialog.dismiss();
				super.handleMessage(msg);
			}
		});	
	}
	private void gotoMyLocation(){		
		double x = BaseConf.vo_map.lng;
		double y = BaseConf.vo_map.lat;
	    // MyMap takes longitude first here; zoom level 13.
	    map.setCenterAndZoom(x, y , 13);
	    mMarkerLocal = map.addMarker(x, y, "", R.drawable.icon_geo);
	    // High z-index keeps the own marker above the user markers.
	    mMarkerLocal.setZIndex(99999);
	}
	/**
	 * Called with 0 it clears the map, then setMarkerItem recurses with pos+1; for 3 items the
	 * calls are 0,1,2,3 and the last adds nothing.
	 */
	private void addMapMarker(int pos) {
		if(pos==0){
			map.clearMarker();
		}
		if(pos<A1.mData.size()){
			setMarkerItem(A1.mData.get(pos), pos);
		}
	}
	private void setMarkerItem(Map<String, Object> item,final int pos){		
		Map<String, Object> user =(Map<String, Object>)item.get("user");
		final String uid=user.get("id").toString();
		final String lng=item.get("lng").toString();
		final String lat=item.get("lat").toString();
		String pic=user.get("pic").toString();
		String sex=user.get("sex").toString();
		final String age=user.get("age").toString();
		final Bitmap background;
		if(sex.equals("1")){
			background=mSexDr[0];
		}
		else{
			background=mSexDr[1];
		}
		// Photo is requested square and 10 pixels narrower than the background, e.g. an 80-pixel
		// background gives a 70x70 photo.
		int width=background.getWidth()-10;
		final String picPath=Utils.getPhotoUrl(pic, width, width);
		// The download runs off the calling thread, so markers may appear in any order and after
		// addMapMarker has returned.
		new Thread(new Runnable() {
			public void run() {	
				Bitmap data=Url.getHttpBitmap(picPath);
				map.addMarker(Double.valueOf(lng), Double.valueOf(lat), uid, 
						BitmapDescriptorFactory.fromBitmap(mMyImage.createMapUserface(background, data, age+"岁")))
						.setAnchor(0.5f, 1);
				
				// LatLng takes latitude first, unlike the MyMap calls.
				List<LatLng> points = new ArrayList<LatLng>() ;
				points.add(new LatLng(Double.valueOf(lat), Double.valueOf(lng)));
				// Uses whatever position is in BaseConf.vo_map when the thread runs.
				points.add(new LatLng(BaseConf.vo_map.lat, BaseConf.vo_map.lng));
				map.addLine(points, Color.RED, 3);
			}
		}).start();
		// Recursion goes on at once, without waiting for the worker thread.
		addMapMarker(pos + 1);
	}
	
	public void onClick(View v){		
		switch(v.getId()){
		case R.id.btn_location:
			doLocation(false);
			break;
		}
	}	
	
	public void onPause() {
		mMapView.onPause();
    }
	public void onResume() {
		mMapView.onResume();
    }
	public void onDestroy(){
		mSexDr[0].recycle();
		mSexDr[1].recycle();
    	mMapView.onDestroy();
    	map.onDestroy();
    }
}
