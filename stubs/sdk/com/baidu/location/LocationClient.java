/**
 * 百度定位 SDK 的替身 (stand-in): 设备定位。
 * start()/requestLocation() 之后, 在主线程把一个位于系统属性 "dalrirex.lat"/"dalrirex.lng"
 * (默认 39.915/116.404, 北京) 的定位结果交给已注册的监听器。
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		requestLocation();
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	/** 请求一次定位, 结果在主线程送达 */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		handler.post(new Runnable() {
			public void run() {
				BDLocation loc = new BDLocation();
				loc.latitude = Double.parseDouble(System.getProperty("dalrirex.lat", "39.915"));
				loc.longitude = Double.parseDouble(System.getProperty("dalrirex.lng", "116.404"));
				loc.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
				loc.locType = option.openGps ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
				loc.radius = option.openGps ? 10 : 100;
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
					l.onReceiveLocation(loc);
				}
			}
		});
		return 0;
	}
}
