/** 百度地图 SDK 的替身 (stand-in): 没有安装 (或不支持导航的) 百度地图客户端 */
package com.baidu.mapapi.navi;

public class BaiduMapAppNotSupportNaviException extends RuntimeException {
	public BaiduMapAppNotSupportNaviException(String msg) {
		super(msg);
	}
}
