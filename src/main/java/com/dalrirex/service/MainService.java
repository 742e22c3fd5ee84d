/*
 * Runs server requests off the caller's thread and turns their JSON replies into the shape the
 * caller asks for. A caller passes an identifier, a return type, an optional vo class, parameters
 * and its own Handler to newTask. A new thread runs doTask, which chooses GET or POST and posts
 * the raw reply, together with the request details, to the shared getHandler. That handler parses
 * the reply by return type and forwards the result to the caller's Handler. Static helpers also
 * keep the activity stack through AppManager and check whether a named service is running.
 */
package com.dalrirex.service;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.umeng.message.PushAgent;
import com.dalrirex.AppException;
import com.dalrirex.AppManager;
import com.dalrirex.BaseConf;
import com.dalrirex.R;
import com.dalrirex.code.CodeUrl;
import com.dalrirex.tools.Msg;
import com.dalrirex.tools.MyJson;
import com.dalrirex.tools.Url;
import com.dalrirex.tools.Utils;
import com.dalrirex.vo.Vo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业务逻辑层
 */
public class MainService {
	private static MainService instance; 

	/**
	 * 单例模式
	 */
	public static MainService getInstance() {
		// Created on the first call and reused afterwards, so getHandler is bound to the looper of
		// the thread that makes that first call.
		if (instance == null) {
			instance = new MainService();
		}
		return instance;
	}

	/* 新的activity进入堆栈 */
	public static void addActivity(Activity ia) {
		// Each new activity is recorded in AppManager and reports an app start to the Umeng push
		// agent.
		AppManager.getAppManager().addActivity(ia);
		/**
		 * 激活友盟自带的消息推送
		 */
		PushAgent.getInstance(ia).onAppStart();
	}

	/* 销毁activity */
	public static void removeActivity(Activity ia) {
		AppManager.getAppManager().finishActivity(ia);
	}
	
	/**
	 * 开始一个子线程，再此线程中获取网络数据，然后用handler通知前台
	 * 
	 * @param codeUrl
	 *            url标识码，在 CodeUrl 中定义
	 * @param hm
	 *            传递给服务器的数据集
	 * @param handler
	 *            用来通知前台的handler
	 */
	public void newTask(final String codeUrl, HashMap<String, Object> hm,
			final Handler handler) {
		// The return type is looked up in CodeUrl.all by the same identifier and no vo class is
		// passed, so this overload never yields vo objects.
		newTask(codeUrl, CodeUrl.all.get(codeUrl), null, hm, handler);
	}

	/**
	 * 开始一个子线程，再此线程中获取网络数据，然后用handler通知前台
	 * 
	 * @param codeUrl
	 *            url标识码，在 CodeUrl 中定义
	 * @param returnType
	 *            本次操作希望获得数据的格式类型list/map/str/int/arr/json
	 * @param voClass
	 *            若希望从此方法直接返回一个集合的vo对象，需给此参数传递一个vo对象定义过的class
	 *            若此参数不需要有值，穿null就可以了
	 * @param hm
	 *            传递给服务器的数据集
	 * @param handler
	 *            用来通知前台的handler
	 */
	public void newTask(final String codeUrl, final String returnType,
			final Class<?> voClass, final HashMap<String, Object> hm,
			final Handler handler) {
		// Each request gets a new thread so the network call does not block the caller, and the
		// result comes back through messages rather than a return value.
		new Thread(new Runnable() {
			@Override
			public void run() {
				doTask(codeUrl, returnType, voClass, hm, handler);
			}
		}).start();
	}

	/**
	 * 真正做网络获取的方法,返回服务器数据
	 * 
	 * @param url
	 * @param returnType
	 *            本次操作希望获得数据的格式类型list/map/str/int/arr/json
	 * @param voClass
	 *            若希望从此方法直接返回一个集合的vo对象，需给此参数传递一个vo对象定义过的class 若此参数不需要有值，穿null就可以了
	 * @param params
	 *            传递给服务器的数据集
	 * @param handler
	 *            用来通知前台的handler
	 */
	private void doTask(final String url, final String returnType,
			final Class<?> voClass, final HashMap<String, Object> params,
			Handler handler) {
		Message msg = new Message();
		String data;
		try {
			// Any non-null value under the key "get" selects a GET request; otherwise the
			// parameters are sent by POST. Example: {"get": true, "id": 3} is fetched with GET.
			if (params.get("get") != null) {
				data = Url.get(url, params).toString();
			} else {
				data = Url.post(url, params).toString();
			}
			// The request details travel with the raw reply because getHandler is shared by every
			// request and needs them to parse and route this one.
			HashMap<String, Object> obj = new HashMap<String, Object>();
			obj.put("url", url);
			obj.put("returnType", returnType);
			obj.put("voClass", voClass);
			obj.put("data", data);
			obj.put("handler", handler);
			msg.obj = obj;
		} catch (AppException e) {
			// Setting arg1 to 8 marks a failed request, and msg.obj stays null in that case.
			msg.arg1 = 8;
			e.printStackTrace();
		} catch (IOException e) {
			msg.arg1 = 8;
			e.printStackTrace();
		}

		getHandler.sendMessage(msg);
	}

	private final Handler getHandler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			boolean isDefData = true;
			HashMap<String, Object> obj = (HashMap<String, Object>) msg.obj;
			// Parsing goes on only when Utils.showJsonMsg returns false for the reply; a null obj
			// from a failed request goes to the arg1 check.
			if (obj == null || !Utils.showJsonMsg(obj.get("data"))) {
				if (msg.arg1 == 8) {
					Msg.show(BaseConf.c.getResources().getString(
							R.string.http_exception_error));
				} else {
					String data = (String) obj.get("data");
					String returnType = (String) obj.get("returnType");
					Class<?> voClass = (Class<?>) obj.get("voClass");
					Handler handler = (Handler) obj.get("handler");
					try {
						Object o = null;
						List<Map<String, Object>> al = new ArrayList<Map<String, Object>>();
						Map<String, Object> map = new HashMap<String, Object>();

						// Return type "arr" with a vo class builds one bean from the reply's
						// "data" map and skips the cases below. "arr" without a vo class falls
						// through to the map case.
						if (voClass != null && returnType.equals("arr")) {
							o = Vo.toBean(getHashmap(data), voClass, null);
							isDefData = false;
						}
						if (isDefData) {
							// "list" gives a list of maps, or a list of vo objects built from the
							// "data" text when a vo class is given. "str", "int" and "json" use
							// the helpers below, and any other type, such as "map", gives the
							// "data" map.
							if (returnType.equals("list")) {
								if (voClass == null) {
									o = getList(data);
								} else {
									String value = getStr(data);
									o = Vo.str2listVo(value, voClass);
								}
							} else if (returnType
									.equals("str")) {
								o = getStr(data);
							} else if (returnType
									.equals("int")) {
								o = getInt(data);
							} else if (returnType.equals("json")) {
								o = getJson(data);
							} else {
								o = getHashmap(data);
							}
						}
						// The result reaches the caller as the obj of a message from the caller's
						// own Handler; with no Handler the result is dropped.
						if (handler != null) {
							Message m = handler.obtainMessage();
							m.obj = o;
							handler.sendMessage(m);
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Any parse failure, such as a missing "data" key, shows an error message
						// and closes the loading indicator.
						Msg.show("远程数据获取失败！", 1);
						Msg.dismissLoading();
					}
				}
			}
		}
	};

	private List<Map<String, Object>> getList(String data)
			throws JSONException {
		List<Map<String, Object>> al = new ArrayList<Map<String, Object>>();
		// Expects the reply to be an object whose "data" field is an array, which MyJson flattens
		// into a list of maps.
		JSONArray jsonArr = new JSONObject(data).getJSONArray("data");
		MyJson.JsonToHashMap(jsonArr, al, "");
		return al;
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> getHashmap(String data)
			throws JSONException {
		HashMap<String, Object> hm = new HashMap<String, Object>();
		JSONObject json = new JSONObject(data);
		MyJson.JsonToHashMap(json, hm, "");
		HashMap<String, Object> dataMap = null;
		try {
			// If "data" is absent the result is null. If it is not a HashMap, the cast fails, is
			// logged, and null is returned as well.
			dataMap = (HashMap<String, Object>) hm.get("data");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dataMap;
	}

	private JSONObject getJson(String data)
			throws JSONException {
		return new JSONObject(data);
	}

	private String getStr(String data) throws JSONException {
		// Example: {"data":5} gives "5", while a missing "data" throws JSONException.
		return new JSONObject(data).get("data").toString();
	}

	private int getInt(String data) throws JSONException {
		// The "data" value is parsed as text, so {"data":"12"} and {"data":12} both give 12. Text
		// that is not a number throws NumberFormatException, which getHandler catches.
		return Integer.valueOf(new JSONObject(data).get("data")
				.toString());
	}

	public static boolean isServiceWork(Context c, String className) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) c
				.getSystemService(Context.ACTIVITY_SERVICE);
		// At most 30 running services are requested, so a service beyond that count is not found.
		List<RunningServiceInfo> serviceList = activityManager
				.getRunningServices(30);
		if (!(serviceList.size() > 0)) {
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			// Stops at the first service whose class name matches exactly.
			if (serviceList.get(i).service.getClassName().equals(className) == true) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

}
