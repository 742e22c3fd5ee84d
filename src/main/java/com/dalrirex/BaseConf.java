package com.dalrirex;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import com.androidquery.AQuery;
import com.dalrirex.model.ModelUser;
import com.dalrirex.tools.MyFile;
import com.dalrirex.tools.Utils;
import com.dalrirex.vo.VoMap;
import com.dalrirex.vo.VoUser;
import com.dalrirex.vo.VoVerson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 全局配置与状态
 */
public class BaseConf {

	/** 等级所需经验值（从低到高） */
	public static int[] USER_LV = { 0, 50, 200, 500, 1000, 2000, 5000, 10000, 20000, 50000 };

	/** 当前的Activity、AQuery、Context */
	public static Activity act;
	public static AQuery aq;
	public static Context c;

	/** 退出方式：1 后台运行，2 退出程序，其它 登录判断 */
	public static int finishState = -1;

	/** 屏幕宽高 */
	public static int w;
	public static int h;

	/** 视频预览/录制的宽高 */
	public static int mVideoW;
	public static int mVideoH;

	/** 选中的联系人 */
	public static List<HashMap<String, Object>> mListHashmap = new ArrayList<HashMap<String, Object>>();

	/** 推送ID */
	public static String pushid = "";

	/** 注册/找回密码时填写的手机号 */
	public static String regMobile = "";

	/** 登录用户，0 为未登录 */
	public static int userid = 0;
	public static VoUser vo_userinfo = new VoUser();

	/** 版本信息 */
	public static VoVerson voVerson = new VoVerson();

	/** 最后的定位 */
	public static VoMap vo_map = new VoMap();

	/**
	 * 启动时初始化
	 */
	public static boolean init(Activity a) {
		act = a;
		c = a;

		DisplayMetrics dm = a.getResources().getDisplayMetrics();
		w = dm.widthPixels;
		h = dm.heightPixels;
		mVideoW = w;
		mVideoH = w * 4 / 3;

		MyFile.createAllDir();

		// 恢复已登录的帐号
		if (!Utils.getValue("user", "info").equals("")) {
			new ModelUser().getMyInfo();
		}

		voVerson.thisVer = Utils.getVerson(a);
		return true;
	}
}
