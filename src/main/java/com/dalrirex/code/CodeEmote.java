package com.dalrirex.code;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 表情：代码 → 图片资源，以及按页分组的表情代码
 */
public class CodeEmote {
	public static Map<String, Integer> emoticonsId = new HashMap<String, Integer>();
	public static List<List<String>> emoticons = new ArrayList<List<String>>();
	public static List<List<String>> emoticons_emoji = new ArrayList<List<String>>();
}
