/**
 * 百度地图 SDK 的替身 (stand-in): 导航。
 * 这里总是当作没有安装百度地图客户端: openBaiduMapNavi 抛出 BaiduMapAppNotSupportNaviException,
 * 调用者 (ADisplayMap) 随后询问用户, 再用 openWebBaiduMapNavi 打开网页导航。
 */
package com.baidu.mapapi.navi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.baidu.mapapi.model.LatLng;

public class BaiduMapNavigation {

	public static void openBaiduMapNavi(NaviPara para, Context context) {
		throw new BaiduMapAppNotSupportNaviException("没有安装百度地图客户端");
	}

	/** 用浏览器打开网页版驾车导航 */
	public static void openWebBaiduMapNavi(NaviPara para, Context context) {
		String url = "http://api.map.baidu.com/direction?origin=" + point(para.startPoint)
				+ "&destination=" + point(para.endPoint) + "&mode=driving&output=html";
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	private static String point(LatLng ll) {
		return "latlng:" + ll.latitude + "," + ll.longitude;
	}
}
