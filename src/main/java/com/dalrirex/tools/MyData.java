package com.dalrirex.tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 数据转换
 */
public class MyData {

	/**
	 * json 数组串转 map 列表（每项为 HashMap），空串或格式错误返回空列表
	 * @param json
	 * @return
	 */
	public static List<Map<String, Object>> toList(String json) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		try {
			MyJson.JsonToHashMap(new JSONArray(json), list, "");
		} catch (JSONException e) {
			list.clear();
		}
		return list;
	}
}
