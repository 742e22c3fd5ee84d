/** 百度地图检索 SDK 的替身 (stand-in): 地理编码结果 (替身不产生) */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
