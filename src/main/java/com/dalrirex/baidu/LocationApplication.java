package com.dalrirex.baidu;

import android.app.Application;
import android.app.Service;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.dalrirex.AppException;
import com.dalrirex.BaseConf;
import com.dalrirex.code.CodeUrl;
import com.dalrirex.tools.MyJson;
import com.dalrirex.tools.Url;
import com.dalrirex.vo.VoMap;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 百度地图定位实现
 * @功能
 * 1、百度地图实例化
 * 2、定位服务
 * @属性 mLocationClient 定位服务
 * @属性 mMyLocationListener 定位监听器
 * @属性 mVibrator震动
 * @属性 logMsg 显示定位结果的控件
 */
public class LocationApplication extends Application {

	public LocationClient mLocationClient;
	public MyLocationListener mMyLocationListener;
	public TextView mLocationResult,logMsg;
	public TextView trigger, exit;
	public Vibrator mVibrator;
	
	public Handler handler_location_over;
	
	@Override
	public void onCreate() {
		
		super.onCreate();
		
		/***
		 * 初始化定位sdk，建议在Application中创建
		 */
		SDKInitializer.initialize(this);
		mLocationClient = new LocationClient(getApplicationContext());
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
		mVibrator =(Vibrator)getApplicationContext().getSystemService(Service.VIBRATOR_SERVICE);
		
	}
	
	/**
	 * 实现实位回调监听
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {

			VoMap vo = new VoMap();
			vo.time = location.getTime();
			vo.lat = location.getLatitude();
			vo.lng = location.getLongitude();
			vo.radius = location.getRadius();
			
			if (location.getLocType() == BDLocation.TypeGpsLocation){// GPS定位结果
				vo.speed = location.getSpeed();
				vo.addr = location.getAddrStr();
            } else if (location.getLocType() == BDLocation.TypeNetWorkLocation){// 网络定位结果
                vo.addr = location.getAddrStr();
            }

			BaseConf.vo_map = vo;

			JSONObject json = null;
			try {
				json = new JSONObject(JSON.toJSON(vo).toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Map<String, Object> params = new HashMap<String, Object>();
			MyJson.JsonToHashMap(json, params, "");
			new Thread(new Runnable(){
		        @Override
		        public void run(){
		        	try {
						Url.post(CodeUrl.ADD_MAP, (HashMap<String, Object>)params);
					} catch (AppException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
		        }
		    }).start();

			if(handler_location_over != null){
				Message m = new Message();
				m.obj = vo;
				m.what = 1;
				handler_location_over.sendMessage(m);
			}

		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {}
	}

}
