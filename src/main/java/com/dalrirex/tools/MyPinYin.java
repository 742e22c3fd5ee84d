package com.dalrirex.tools;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 拼音首字母
 */
public class MyPinYin {

	/**
	 * 为每项加上 "py"（字段 key 的拼音首字母，大写，非字母为 "#"），并按 py 排序
	 * @param data
	 * @param key
	 */
	public void setDataPy(List<HashMap<String, Object>> data, String key) {
		for (HashMap<String, Object> hm : data) {
			hm.put("py", getPy(hm.get(key) == null ? null : hm.get(key).toString()));
		}
		Collections.sort(data, new Comparator<HashMap<String, Object>>() {
			@Override
			public int compare(HashMap<String, Object> a, HashMap<String, Object> b) {
				return a.get("py").toString().compareTo(b.get("py").toString());
			}
		});
	}

	/**
	 * 字符串第一个字的拼音首字母（大写），非字母为 "#"
	 * @param s
	 * @return
	 */
	private static String getPy(String s) {
		if (s == null || s.length() == 0) {
			return "#";
		}
		char c = s.charAt(0);
		String[] py = PinyinHelper.toHanyuPinyinStringArray(c);
		if (py != null && py.length > 0 && py[0].length() > 0) {
			c = py[0].charAt(0);
		}
		if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
			return String.valueOf(c).toUpperCase(Locale.US);
		}
		return "#";
	}
}
