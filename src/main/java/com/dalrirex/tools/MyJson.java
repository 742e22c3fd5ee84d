package com.dalrirex.tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * json 转 HashMap / ArrayList（嵌套对象为 HashMap，数组为 ArrayList，数字保持原类型）
 */
public class MyJson {

	/**
	 * json 对象的每个字段复制到 out
	 * @param json
	 * @param out
	 * @param params 追加字段（未使用）
	 */
	public static void JsonToHashMap(JSONObject json, Map<String, Object> out, String... params) {
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			out.put(key, toValue(json.opt(key)));
		}
	}

	/**
	 * json 数组的每一项转成 HashMap 加入 out
	 * @param arr
	 * @param out
	 * @param params 追加字段（未使用）
	 */
	public static void JsonToHashMap(JSONArray arr, List<Map<String, Object>> out, String... params) {
		for (int i = 0; i < arr.length(); i++) {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			JSONObject jo = arr.optJSONObject(i);
			if (jo != null) {
				JsonToHashMap(jo, hm);
			}
			out.add(hm);
		}
	}

	private static Object toValue(Object o) {
		if (o == null || o == JSONObject.NULL) {
			return "";
		}
		if (o instanceof JSONObject) {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			JsonToHashMap((JSONObject) o, hm);
			return hm;
		}
		if (o instanceof JSONArray) {
			JSONArray arr = (JSONArray) o;
			ArrayList<Object> al = new ArrayList<Object>();
			for (int i = 0; i < arr.length(); i++) {
				al.add(toValue(arr.opt(i)));
			}
			return al;
		}
		return o;
	}
}
