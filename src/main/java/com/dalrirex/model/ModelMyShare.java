/*
 * Singleton that loads one user's shared items as maps, cached in a file per user. Type "up" only
 * returns the cache. Any other type fetches items after the last id in the caller's list, appends
 * them to that same list and rewrites the cache.
 */
package com.dalrirex.model;

import android.os.Handler;
import android.os.Message;

import com.dalrirex.code.CodeUrl;
import com.dalrirex.service.MainService;
import com.dalrirex.tools.MyFile;
import com.dalrirex.tools.Utils;
import com.dalrirex.vo.Vo;

import java.util.HashMap;
import java.util.List;

public class ModelMyShare{
	private static ModelMyShare mInstance;
	public static ModelMyShare getInstance() {
		if (mInstance == null) {
			mInstance = new ModelMyShare();
		}
		return mInstance;
	}
	/**
	 * The user id is appended, e.g. userid 42 uses the file "myshare42".
	 */
	private String mFileName="myshare";
	
	public List<HashMap<String, Object>> getCacheList(int userid) {
		String json = MyFile.readCache(mFileName+userid);
		return Vo.str2listHashmap(json);
	}
	public void getNewList(final int userid, String type,final List<HashMap<String, Object>> list, final Handler handler) {
		// handler must be non-null on both paths.
		if (type.equals("up")) {
			Message msg = new Message();
			msg.obj = getCacheList(userid);
			handler.sendMessage(msg);
		} else{
			int lastid=0;
			if(list.size()>0){
				// The last element's id is sent; an empty list sends 0.
				lastid=Integer.valueOf(list.get(list.size()-1).get("id").toString());
			}
			MainService.getInstance().newTask(CodeUrl.LIST_MYSHARE, 
					Utils.getHashMap("userid,type,lastid", userid,type,lastid), new Handler(){
				@Override
				public void handleMessage(Message msg) {
					List<HashMap<String, Object>> newList = (List<HashMap<String, Object>>)msg.obj;
					for(HashMap<String, Object> hm:newList){
						// The caller's list is changed in place and the same instance is sent
						// back.
						list.add(hm);
					}
					MyFile.writeCache(mFileName+userid, Vo.listHashmap2str(list));
					
					Message message = new Message();
					message.obj = list;
					handler.sendMessage(message);	
					super.handleMessage(msg);
				}
			});
		}
	}
}
