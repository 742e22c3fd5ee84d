/*
 * Fetches a user's fans or favourite-user list, as a lazily created singleton. getList checks a
 * file cache keyed by type plus user id, and when the caller allows the cache and it is non-empty,
 * it parses that directly. Otherwise it requests the list through MainService, stores the raw
 * response in the same cache key, and then parses it. Either way str2list sends the parsed list to
 * the caller's handler as msg.obj.
 */
package com.dalrirex.model;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.dalrirex.code.CodeUrl;
import com.dalrirex.service.MainService;
import com.dalrirex.tools.MyData;
import com.dalrirex.tools.MyFile;
import com.dalrirex.tools.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("DefaultLocale")
public class ModelFavUser{
	private static ModelFavUser mInstance;
	public static ModelFavUser getInstance(){
		if(mInstance==null){mInstance=new ModelFavUser();}
		return mInstance;
	}
	/**
	 * Each type string is both the request's "type" parameter and the cache key prefix, e.g.
	 * "fans" with user 42 gives key "fans42".
	 */
	public final String TYPE_FANS="fans";
	public final String TYPE_FAVUSER="favusers";
	
	public void getList(final int userid,final String type,boolean getCache,final Handler handler){
		String json=MyFile.readCache(type+userid);
		if(getCache&&!json.equals("")){
			str2list(json,handler);
		}
		else{
			MainService.getInstance().newTask(CodeUrl.LIST_USERFAV,"str",null,
				Utils.getHashMap("type,viewuserid", type, userid),new Handler(){
					@Override
					public void handleMessage(Message msg) {
						String json=msg.obj.toString();
						MyFile.writeCache(type+userid, json);
						str2list(json, handler);
						
					}
			});
		}
	}
	
	/**
	 * Returns the list as well, so callers may pass a null handler and use the result directly.
	 */
	public List<Map<String, Object>> str2list(String json, Handler handler) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		list = MyData.toList(json);
		if(handler!=null){
			Message msg =handler.obtainMessage();
			msg.obj = list;
			handler.sendMessage(msg);
		}
		return list;
	}
}
