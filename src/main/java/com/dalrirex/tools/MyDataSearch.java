package com.dalrirex.tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 列表数据的本地搜索
 */
public class MyDataSearch {
	private List<HashMap<String, Object>> mSource = new ArrayList<HashMap<String, Object>>();

	/**
	 * 设置全部数据
	 * @param source
	 */
	public void setDataSource(List<HashMap<String, Object>> source) {
		mSource = source;
	}

	/**
	 * 返回字段 key 的值包含 text 的项（本层没有此字段时查找 "user" 中的字段），text 为空时返回全部
	 * @param key
	 * @param text
	 * @return
	 */
	public List<HashMap<String, Object>> search(String key, String text) {
		List<HashMap<String, Object>> re = new ArrayList<HashMap<String, Object>>();
		for (HashMap<String, Object> hm : mSource) {
			Object val = hm.get(key);
			if (val == null && hm.get("user") instanceof Map) {
				val = ((Map<?, ?>) hm.get("user")).get(key);
			}
			if (text.equals("") || (val != null && val.toString().contains(text))) {
				re.add(hm);
			}
		}
		return re;
	}
}
