/** 百度地图检索 SDK 的替身 (stand-in): 检索结果基类, error 为错误码 */
package com.baidu.mapapi.search.core;

public class SearchResult {
	public ERRORNO error = ERRORNO.NO_ERROR;

	public enum ERRORNO {
		NO_ERROR
	}
}
