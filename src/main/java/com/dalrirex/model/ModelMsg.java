/*
 * Singleton that keeps notification messages, newest first, as a JSON list in the cache file
 * "msg". getCacheList reloads mData from the file and collects unread entries into mDataNoRead.
 * getNewList asks the server for items after the newest id, prepends them and rewrites the file.
 * add writes straight to the file and leaves mData as it is.
 */
package com.dalrirex.model;

import android.os.Handler;
import android.os.Message;

import com.dalrirex.code.CodeUrl;
import com.dalrirex.service.MainService;
import com.dalrirex.tools.MyFile;
import com.dalrirex.tools.Utils;
import com.dalrirex.vo.Vo;
import com.dalrirex.vo.VoMsg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ModelMsg {
	private static ModelMsg mInstance;
	/**
	 * Lazily created on first call, without synchronization.
	 */
	public static ModelMsg getInstance(){
		if(mInstance==null){mInstance=new ModelMsg();}
		return mInstance;
	}
	public static final String TYPE_UP = "up";
	public static final String TYPE_DOWN = "down";
	public static final int TYPE_ALL=0;
	public static final int TYPE_NO_READ=1;
	public static final int TYPE_READ=2;
	
	public final String mFileName="msg";	
	public List<VoMsg> mData=new ArrayList<VoMsg>();
	public List<VoMsg> mDataNoRead=new ArrayList<VoMsg>();
	
	public void add(VoMsg vo){
		String json=MyFile.readCache(mFileName);
		List<VoMsg> list=(List<VoMsg>)Vo.str2listVo(json, VoMsg.class);
	    list.add(0, vo);
	    json=Vo.listVo2str(list);
	    MyFile.writeCache(mFileName, json);
	}
	public void add(HashMap<String, Object> hm){
		VoMsg vo=(VoMsg)Vo.hashmap2vo(hm, VoMsg.class);
		add(vo);
	}
	public void getCacheList(){
		if(mData.size()>0){
			mData.clear();
		}
		String json=MyFile.readCache(mFileName);
		// mData is replaced by a new list; mDataNoRead is not cleared, so entries stay there once
		// added.
		mData=(List<VoMsg>)Vo.str2listVo(json, VoMsg.class);
		for(VoMsg vo:mData){
			boolean had=false;// 再读缓存时，已在未读列表里的不再加一遍
			// Matching is by id, so reloading the same cache adds no duplicates.
			for(VoMsg o:mDataNoRead){had|=o.id==vo.id;}
			if(vo.isread==0 && !had){
				mDataNoRead.add(vo);
			}
		}
	}
	public void getNewList(final String type,final Handler handler){
		int lastid=0;
		if(mData.size()>0){
			// Index 0 holds the newest id because the list is kept newest first.
			lastid=mData.get(0).id;
		}
		MainService.getInstance().newTask(CodeUrl.LIST_NOTIFY, "list", VoMsg.class,
			Utils.getHashMap("type,lastid", type,lastid), new Handler(){
				@Override
				public void handleMessage(Message msg) {
					List<VoMsg> list=(List<VoMsg>)msg.obj;
					// Each item is inserted at the front, so the server order flips: items 5 then
					// 6 give [6,5,...].
					for(VoMsg vo:list){
						mData.add(0, vo);
					}
					MyFile.writeCache(mFileName,Vo.listVo2str(mData));
					if(handler!=null){handler.sendEmptyMessage(0);}
					super.handleMessage(msg);
				}
		});
	}
	
	/**
	 * Only mData and the file change; mDataNoRead keeps its entries.
	 */
	public void setAllRead(){
		for(VoMsg vo:mData){
			vo.isread=1;
		}
		MyFile.writeCache(mFileName,Vo.listVo2str(mData));
	}
}
