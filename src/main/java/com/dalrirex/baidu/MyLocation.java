package com.dalrirex.baidu;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.dalrirex.AppException;
import com.dalrirex.BaseConf;
import com.dalrirex.code.CodeData;
import com.dalrirex.code.CodeUrl;
import com.dalrirex.tools.MyJson;
import com.dalrirex.tools.Url;
import com.dalrirex.tools.Utils;
import com.dalrirex.vo.VoCity;
import com.dalrirex.vo.VoMap;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyLocation implements OnGetGeoCoderResultListener{
	private LocationClient mLocClient;
	private MyLocationListenner myListener;
	private Handler handler_location_over;
	private VoMap vo;
	private int mTimeInterval = 1000 * 60 * 10;
	private GeoCoder mSearch;
	public MyLocation(Context c){
		mLocClient = new LocationClient(c.getApplicationContext());
		myListener = new MyLocationListenner();
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(mTimeInterval);
		try{
			mSearch = GeoCoder.newInstance();
			mSearch.setOnGetGeoCodeResultListener(this);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		mLocClient.setLocOption(option);
	}
	public void start(Handler h){
		handler_location_over = h;
		start();
	}
	
	public void start(){
		try{
			mLocClient.start();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void stop(){
		if(mLocClient.isStarted()){
			mLocClient.stop();
		}
	}	
	
	public void destroy(){
		this.stop();
		mSearch.destroy();
	}
	
	private Handler addMapData = new Handler(){
		@Override
		public void handleMessage(Message msg){
			
			try {
				JSONObject json = new JSONObject(JSON.toJSON(vo).toString());
				final Map<String, Object> params = new HashMap<String, Object>();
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
				
				BaseConf.vo_map = vo;
				if(handler_location_over != null){
					Message m = new Message();
					m.obj = vo;
					m.what = 1;
					handler_location_over.sendMessage(m);
				}
				handler_location_over = null;
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	};
	
	/**
	 * 根据经纬度获取地址信息 
	 * @param lat 纬度
	 * @param lng 经度
	 */
	public void getGeoCodeByHttp(final double lat, final double lng){
		new Thread(new Runnable(){
	        @Override
	        public void run(){
				try {
					StringBuilder sb = Url.get(CodeUrl.GEOCODER,
							Utils.getHashMap("location", lat + "," + lng));
					String str = sb.toString();
					
					vo.addr = Utils.getBody(str, "<formatted_address>", "</formatted_address>", 1);
					vo.cityCode = Utils.getBody(str, "<cityCode>", "</cityCode>", 1);
					String city1 = Utils.getBody(str, "<province>", "</province>", 1);
					String city2 = Utils.getBody(str, "<city>", "</city>", 1);
					String city3 = Utils.getBody(str, "<district>", "</district>", 1);
					for(VoCity v : CodeData.CITY){
						if(city2.indexOf(v.title) >= 0){
							city1 = v.parent;
							city2 = v.title;
							break;
						}
					}
					vo.city1 = city1;
					vo.city2 = city2;
					vo.city3 = city3;
				} catch (Exception e) {
					e.printStackTrace();
				}
				addMapData.sendEmptyMessage(0);
			}
		}).start();
	}
	
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {}
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
        }else{
        	vo.addr = result.getAddress();
		   	addMapData.sendEmptyMessage(0);
        }
	}
	/**
	 * 实现实位回调监听
	 * 
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			
			stop();
			
			vo = new VoMap();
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
            getGeoCodeByHttp(vo.lat, vo.lng);
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {}
	}

}
