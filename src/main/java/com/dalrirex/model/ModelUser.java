/*
 * Keeps the current account and looks up other users. The login state is the global
 * BaseConf.userid and BaseConf.vo_userinfo, where 0 means logged out. Each user's data is cached
 * under "user" plus the id. getRow and getRows answer from that cache when they can, otherwise
 * they ask the server and write the replies back. login, logout, getMyInfo and saveMyInfo move the
 * current account between BaseConf, the stored ("user","info") value and that cache entry.
 * setUserHeaderView fills a header layout from a VoUser.
 */
package com.dalrirex.model;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.dalrirex.AppManager;
import com.dalrirex.BaseConf;
import com.dalrirex.R;
import com.dalrirex.activity.A;
import com.dalrirex.activity.ADisplayUser;
import com.dalrirex.activity.ALogin;
import com.dalrirex.code.CodeUrl;
import com.dalrirex.service.MainService;
import com.dalrirex.tools.MyFile;
import com.dalrirex.tools.MyJson;
import com.dalrirex.tools.Utils;
import com.dalrirex.vo.Vo;
import com.dalrirex.vo.VoUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("UseSparseArrays")
public class ModelUser {

	public void updatePushid() {
		// Sent only when someone is logged in and a push id exists. The null handler means the
		// reply is ignored.
		if (BaseConf.userid != 0 && !BaseConf.pushid.equals("")) {
			MainService.getInstance().newTask(CodeUrl.USER_UPDATE_PUSHID, Utils.getHashMap("pushid", BaseConf.pushid), null);
		}
	}

	/**
	 * Both branches hand the VoUser to onGetData with sendMessage, so the caller always gets it
	 * through its Handler and never as a return value.
	 */
	public static void getRow(final int userid, final Handler onGetData) {
		String data = MyFile.readCache("user" + userid);
		if (!data.equals("")) {
			strToVo(data, onGetData);
		} else {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("viewid", userid);
			hm.put("field", "*");
			// These flags ask the server to include extra data with the user row; the reply is
			// cached whole, extras included.
			hm.put("getFavType", 1);
			hm.put("getShare", 1);
			hm.put("getFans", 1);
			hm.put("getBlackType", 1);
			MainService.getInstance().newTask(CodeUrl.DISPLAY_USER, "str", null, hm, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					String str = msg.obj.toString();
					MyFile.writeCache("user" + userid, str);
					ModelUser.strToVo(str, onGetData);
					super.handleMessage(msg);
				}

			});
		}
	}

	/**
	 * 根据USERID列表获取VoUser的HashMap
	 * 
	 * @param userList
	 *            USERID列表
	 */
	@SuppressWarnings("unchecked")
	public static void getRows(List<String> userList, final Handler handler) {
		// Only ids not yet in the cache are requested. For [3,5] with 3 cached, userids becomes
		// ",5" and then "5" after substring(1).
		String userids = "";
		for (String str : userList) {
			if (!MyFile.isCache("user" + str)) {
				userids += "," + str;
			}
		}
		// Every id is cached, so the map is built without any network call.
		if (userids.equals("")) {
			List<VoUser> re = new ArrayList<VoUser>();
			for (String userid : userList) {
				String str = MyFile.readCache("user" + userid);
				VoUser vo = (VoUser) Vo.str2vo(str, VoUser.class);
				if (!re.contains(vo)) {
					re.add(vo);
				}
			}
			Message m = new Message();
			m.obj = listVo2hashmap(re);
			handler.sendMessage(m);
			return;
		}
		userids = userids.substring(1);
		MainService.getInstance().newTask(CodeUrl.LIST_USER, "list", VoUser.class, Utils.getHashMap("ids", userids), new Handler() {
			@Override
			public void handleMessage(Message msg) {
				List<VoUser> al = (List<VoUser>) msg.obj;
				// 本来就在缓存里的用户也放进结果：在写入刚取到的之前读出，只读这些
				List<VoUser> cached = new ArrayList<VoUser>();
				for (String userid : userList) {
					if (MyFile.isCache("user" + userid)) cached.add((VoUser) Vo.str2vo(MyFile.readCache("user" + userid), VoUser.class));
				}
				for (VoUser vo : al) {
					MyFile.writeCache("user" + vo.id, Vo.vo2str(vo));
				}
				al.addAll(0, cached);
				Message m = new Message();
				m.obj = listVo2hashmap(al);
				handler.sendMessage(m);
				super.handleMessage(msg);
			}

		});
	}

	/**
	 * Keyed by id, so a later entry with the same id replaces an earlier one.
	 */
	private static HashMap<Integer, VoUser> listVo2hashmap(List<VoUser> list) {
		HashMap<Integer, VoUser> hm = new HashMap<Integer, VoUser>();
		for (VoUser vo : list) {
			hm.put(vo.id, vo);
		}
		return hm;
	}

	/**
	 * The handler may be null, which turns this into a plain parse.
	 */
	private static VoUser strToVo(String str, Handler handler) {
		VoUser vo = (VoUser) Vo.str2vo(str, VoUser.class);
		if (handler != null) {
			Message msg = new Message();
			msg.obj = vo;
			handler.sendMessage(msg);
		}
		return vo;
	}

	/**
	 * 跳转到User页面
	 * 
	 * @param userid
	 *            用户ID
	 */
	public static void viewPage(int userid) {
		// Uses the global context and activity in BaseConf, so both must be set before this is
		// called.
		Intent intent = new Intent(BaseConf.c, ADisplayUser.class);
		intent.putExtra("userid", userid);
		BaseConf.c.startActivity(intent);
		Utils.setOverridePendingTransition(BaseConf.act);
	}

	public void setUserHeaderView(AQuery aq, View parent, VoUser vo) {
		// A null vo is replaced by an empty VoUser, so the views get its default values instead of
		// failing.
		if (vo == null) {
			vo = new VoUser();
		}
		ImageOptions io = new ImageOptions();
		io.round = 8;
		aq.id(parent.findViewById(R.id.header_img_userface)).image(Utils.getPhotoUrl(vo.pic), io);
		aq.id(parent.findViewById(R.id.header_tv_nickname)).text(vo.nickname);
		aq.id(parent.findViewById(R.id.header_tv_city)).text(vo.city2);
		aq.id(parent.findViewById(R.id.header_tv_content)).text(vo.content);
		aq.id(parent.findViewById(R.id.header_tv_id)).text("虾号：" + String.valueOf(vo.id));

		// The remark shows in brackets only when it is set, is not the placeholder "备注", and
		// differs from the nickname.
		if (vo.showname != null && !vo.showname.equals("") && !vo.showname.equals("备注") && !vo.showname.equals(vo.nickname)) {
			aq.id(parent.findViewById(R.id.header_tv_showname)).text("[" + vo.showname + "]");
		}

		Utils.setUserLv(vo.ex, (TextView) parent.findViewById(R.id.header_tv_userlv));
		Utils.setUserSexAge(vo.sex, vo.age, (TextView) parent.findViewById(R.id.header_tv_sex));
		aq.id(parent.findViewById(R.id.header_tv_con)).text(Utils.getConName(vo.con));
		aq.id(parent.findViewById(R.id.header_tv_looking)).text(Utils.getLookingName(vo.looking));
	}

	/**
	 * Finds the view_user_header layout through aq and fills it.
	 */
	public void setUserHeaderView(AQuery aq, VoUser vo) {
		View view = aq.id(R.id.view_user_header).getView();
		setUserHeaderView(aq, view, vo);
	}

	public static boolean isLogin() {
		return BaseConf.userid != 0;
	}

	/**
	 * re becomes false only on the branch that opens ALogin. Callers that need the plain state use
	 * isLogin().
	 */
	public static boolean isLogin(boolean gotoLogin) {
		boolean re = true;
		if (!isLogin() && gotoLogin) {
			Intent intent = new Intent(BaseConf.c, ALogin.class);
			BaseConf.c.startActivity(intent);
			re = false;
			Utils.setOverridePendingTransition(BaseConf.act);
		}
		return re;
	}

	/**
	 * 登录账户，并保存在BaseConf内，必须是登录成功的信息保存到这里。或者不为null的都说是登录账户的数据。
	 */
	public void login(VoUser vo, Context c) {
		// BaseConf has to be set first, because saveMyInfo and updatePushid both read it.
		BaseConf.userid = vo.id;
		BaseConf.vo_userinfo = vo;
		saveMyInfo();
		updatePushid();
	}

	/**
	 * Only sends the request and passes the reply to handler. BaseConf is left unchanged;
	 * login(VoUser, Context) is the method that stores the account.
	 */
	public void login(String mobile, String password, Handler handler) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("mobile", mobile);
		params.put("password", password);
		MainService.getInstance().newTask(CodeUrl.USER_LOGIN, params, handler);
	}

	/**
	 * 注销账户，清空保存在BaseConf内的账户数据
	 */
	public void logout(Context c) {
				// The empty VoUser is saved too, so the stored info and the "user0" cache entry
				// hold an empty account.
				BaseConf.userid = 0;
				BaseConf.vo_userinfo = new VoUser();
				saveMyInfo();
				// c is cast to Activity here, so callers must pass an Activity. The whole stack is
				// closed before A starts.
				AppManager.getAppManager().finishAllActivity();
				Intent intent = new Intent(c, A.class);
				c.startActivity(intent);
				Utils.setOverridePendingTransition((Activity) c);
	}

	@SuppressWarnings("unchecked")
	public void getMyInfo() {
		// The stored JSON is turned into a flat map and then into a VoUser. If the JSON is
		// malformed, BaseConf stays as it was.
		String re = Utils.getValue("user", "info");
		try {
			JSONObject j = new JSONObject(re);
			HashMap<String, Object> hm = new HashMap<String, Object>();
			MyJson.JsonToHashMap(j, hm, "");
			VoUser vo = (VoUser) Vo.toBean(hm, VoUser.class, null);
			BaseConf.vo_userinfo = vo;
			BaseConf.userid = vo.id;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes to both places, so getMyInfo and getRow for this id read the same data.
	 */
	public static void saveMyInfo() {
		Utils.setValue("user", "info", Vo.vo2str(BaseConf.vo_userinfo));
		MyFile.writeCache("user"+BaseConf.userid, Vo.vo2str(BaseConf.vo_userinfo));
	}

}
