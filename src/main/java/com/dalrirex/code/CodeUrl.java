package com.dalrirex.code;

import java.util.HashMap;
import java.util.Map;

/**
 * 服务器接口地址，all 记录每个接口的返回类型（list/str/int/map）
 */
public class CodeUrl {

	/** 服务器根地址，以 "/" 结尾 */
	public static String HOST = System.getProperty("dalrirex.host", "http://127.0.0.1:8686/");

	/** 上传文件的访问地址：MEDIA + key */
	public static String MEDIA = HOST + "media/";
	/** 上传文件（multipart，字段 file、kind） */
	public static String UPLOAD = HOST + "upload";
	/** 坐标反查地址 */
	public static String GEOCODER = HOST + "geocoder";
	/** 地点搜索提示 */
	public static String SEARCH_QUNAR = HOST + "suggest/custom";

	// 用户
	public static String USER_LOGIN = HOST + "user/login";
	public static String USER_REG = HOST + "user/reg";
	public static String USER_VERIFY_CODE = HOST + "user/verify_code";
	public static String USER_RESET_PASS = HOST + "user/reset_pass";
	public static String USER_MODIFY_PASS = HOST + "user/modify_pass";
	public static String USER_MODIFY_MOBILE = HOST + "user/modify_mobile";
	public static String USER_SET_HIDE = HOST + "user/set_hide";
	public static String USER_SAVE_INFO = HOST + "user/save_info";
	public static String USER_SAVE_SHOWNAME = HOST + "user/save_showname";
	public static String USER_UPDATE_PUSHID = HOST + "user/update_pushid";
	public static String DISPLAY_USER = HOST + "user/display";
	public static String LIST_USER = HOST + "user/list";
	public static String LIST_NEAR_USER = HOST + "user/list_near";
	public static String LIST_SEARCH_USER = HOST + "user/search";
	public static String ADD_USER_FAV = HOST + "user/add_fav";
	public static String LIST_USERFAV = HOST + "user/list_fav";
	public static String LIST_USER_FAVTYPE = HOST + "user/list_favtype";
	public static String ADD_BLACK = HOST + "user/add_black";
	public static String ADD_REPORT = HOST + "user/add_report";
	public static String ADD_MAP = HOST + "user/add_map";

	// 动态
	public static String LIST_SHARE = HOST + "share/list";
	public static String ADD_SHARE = HOST + "share/add";
	public static String ADD_SHARE_BACK = HOST + "share/add_back";
	public static String DEL_SHARE = HOST + "share/del";
	public static String DEL_SHARE_BACK = HOST + "share/del_back";
	public static String LIST_MYSHARE = HOST + "share/list_my";

	// 聊天、通知
	public static String LIST_TALK = HOST + "talk/list";
	public static String ADD_TALK = HOST + "talk/add";
	public static String LIST_NOTIFY = HOST + "notify/list";

	// 邀约
	public static String LIST_INVITE = HOST + "invite/list";
	public static String DISPLAY_INVITE = HOST + "invite/display";
	public static String ADD_INVITE = HOST + "invite/add";
	public static String ADD_INVITE_JOIN = HOST + "invite/add_join";
	public static String ADD_INVITE_BACK = HOST + "invite/add_back";
	public static String LIST_INVITE_BACK = HOST + "invite/list_back";
	public static String LIST_INVITE_JOIN = HOST + "invite/list_join";

	// 想去/去过
	public static String LIST_WANTALREADYGO = HOST + "wantalreadygo/list";
	public static String DISPLAY_WANTALREADYGO = HOST + "wantalreadygo/display";

	// 版本
	public static String GET_VERSON = HOST + "verson/get";

	/** 接口地址 → 返回类型 */
	public static Map<String, String> all = new HashMap<String, String>();

	static {
		all.put(USER_LOGIN, "int");
		all.put(USER_REG, "str");
		all.put(USER_VERIFY_CODE, "str");
		all.put(USER_RESET_PASS, "str");
		all.put(USER_MODIFY_PASS, "str");
		all.put(USER_MODIFY_MOBILE, "str");
		all.put(USER_SET_HIDE, "str");
		all.put(USER_SAVE_INFO, "map");
		all.put(USER_SAVE_SHOWNAME, "str");
		all.put(USER_UPDATE_PUSHID, "str");
		all.put(DISPLAY_USER, "str");
		all.put(LIST_USER, "list");
		all.put(LIST_NEAR_USER, "list");
		all.put(LIST_SEARCH_USER, "list");
		all.put(ADD_USER_FAV, "int");
		all.put(LIST_USERFAV, "list");
		all.put(LIST_USER_FAVTYPE, "list");
		all.put(ADD_BLACK, "str");
		all.put(ADD_REPORT, "str");
		all.put(LIST_SHARE, "list");
		all.put(ADD_SHARE, "map");
		all.put(ADD_SHARE_BACK, "map");
		all.put(DEL_SHARE, "str");
		all.put(DEL_SHARE_BACK, "str");
		all.put(LIST_MYSHARE, "list");
		all.put(LIST_TALK, "list");
		all.put(ADD_TALK, "map");
		all.put(LIST_NOTIFY, "list");
		all.put(LIST_INVITE, "list");
		all.put(DISPLAY_INVITE, "map");
		all.put(ADD_INVITE, "str");
		all.put(ADD_INVITE_JOIN, "map");
		all.put(ADD_INVITE_BACK, "map");
		all.put(LIST_INVITE_BACK, "list");
		all.put(LIST_INVITE_JOIN, "list");
		all.put(LIST_WANTALREADYGO, "list");
		all.put(DISPLAY_WANTALREADYGO, "map");
		all.put(GET_VERSON, "map");
		all.put(SEARCH_QUNAR, "str");
	}
}
