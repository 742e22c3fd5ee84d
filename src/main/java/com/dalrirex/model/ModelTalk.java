/*
 * Keeps each chat as a cached list of VoTalk entries under "talk" plus the other user's id, and an
 * ordered list of those ids under "talkhistory". Server fetches run as MainService tasks whose
 * results are merged into the caller's list, cached, and posted back to the caller's Handler.
 * Confirmed or pushed messages enter the cache through add(), which skips ids already stored.
 * getHistoryList loads users through ModelUser.getRows, then builds one summary per cached
 * conversation.
 */
package com.dalrirex.model;

import android.os.Handler;
import android.os.Message;

import com.dalrirex.BaseConf;
import com.dalrirex.code.CodeNotifyNum;
import com.dalrirex.code.CodeUrl;
import com.dalrirex.service.MainService;
import com.dalrirex.tools.MyFile;
import com.dalrirex.vo.Vo;
import com.dalrirex.vo.VoTalkHistory;
import com.dalrirex.vo.VoUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ModelTalk {

	private static ModelTalk mInstance;

	/**
	 * Creates the shared instance on first call; the constructor is public, so other instances can
	 * still be made.
	 */
	public static ModelTalk getInstance() {
		if (mInstance == null) {
			mInstance = new ModelTalk();
		}
		return mInstance;
	}

	public static final String TYPE_UP = "up";
	public static final String TYPE_DOWN = "down";

	public ModelTalk() {

	}

	/**
	 * str2list already keeps only the last 20 entries, so marking read and rewriting the cache
	 * cover at most 20 messages. CodeNotifyNum.mTalk drops by one per message that was unread.
	 */
	public List<VoTalk> getCacheList(int userid, boolean isSetAllRead) {
		String name = "talk";
		String str = MyFile.readCache(name + userid);
		List<VoTalk> list = str2list(str);
		if (isSetAllRead) {
			for (VoTalk vo : list) {
				if (vo.isread == 0) {
					vo.isread = 1;
					CodeNotifyNum.mTalk--;
				}
			}
			MyFile.writeCache("talk" + userid, Vo.listVo2str(list));
		}
		while (list.size() > 20) {
			list.remove(0);
		}
		return list;
	}

	public void getNewList(final List<VoTalk> list, final int userid, final String modelTalkType, final Handler handler) {
		int lastId = 0;
		if (list.size() > 0) {
			// For "down" the newest id with a server id is sent: ids [5, 9, 0] give lastid 9. For
			// "up" the oldest id is sent. An empty list sends 0.
			if (modelTalkType.equals(TYPE_DOWN)) {
				// 跳过还在发送中（还没有 id）的消息
				for (int i = list.size() - 1; i >= 0 && lastId == 0; i--) {
					lastId = list.get(i).id;
				}
			} else if (modelTalkType.equals(TYPE_UP)) {
				lastId = list.get(0).id;
			}
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("codeid", userid);
		params.put("lastid", lastId);
		params.put("type", modelTalkType);
		// The callback changes the caller's own list and sends that same list back.
		MainService.getInstance().newTask(CodeUrl.LIST_TALK, "list", VoTalk.class, params, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				List<VoTalk> newList = (List<VoTalk>) msg.obj;
				for (VoTalk vo : newList) {
					if (modelTalkType.equals(TYPE_UP)) {
						// Each item goes to index 0 in turn, so the fetched items end up in
						// reverse of their order in newList.
						list.add(0, vo);
					} else if (modelTalkType.equals(TYPE_DOWN)) {
						list.add(vo);
					}
				}
				// 只缓存已发出（有 id）的消息，发送中的由 add() 在发出后存入
				List<VoTalk> sentList = new ArrayList<VoTalk>();
				for (VoTalk vo : list) {
					if (vo.id > 0) {
						sentList.add(vo);
					}
				}
				MyFile.writeCache("talk" + userid, Vo.listVo2str(sentList));
				Message m = new Message();
				m.obj = list;
				handler.sendMessage(m);
				super.handleMessage(msg);
			}

		});
	}

	public List<VoTalk> str2list(String str) {
		List<VoTalk> list = (List<VoTalk>) Vo.str2listVo(str, VoTalk.class);
		// Removal is from the front, so the newest 20 entries remain.
		while (list.size() > 20) {
			list.remove(0);
		}
		return list;
	}

	/**
	 * Moves the id to the front and drops its other copy: "3,5,7" with 5 becomes "5,3,7".
	 */
	public void addHistory(int userid) {
		String str = String.valueOf(userid);
		String[] arr = MyFile.readCache("talkhistory").split(",");
		List<String> list = new ArrayList<String>();
		list.add(str);
		for (String s : arr) {
			if (!str.equals(s)) {
				list.add(s);
			}
		}
		String re = "";
		for (String s : list) {
			re += "," + s;
		}
		if (re.length() > 0) {
			re = re.substring(1);
		}
		MyFile.writeCache("talkhistory", re);
	}

	public void getHistoryList(final Handler handler) {
		final List<VoTalkHistory> list = new ArrayList<VoTalkHistory>();
		String str = MyFile.readCache("talkhistory");
		if (str.equals("")) {
			Message msg = new Message();
			msg.obj = list;
			handler.sendMessage(msg);
		} else {
			final List<String> userList = Arrays.asList(str.split(","));
			ModelUser.getRows(userList, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					HashMap<Integer, VoUser> users = (HashMap<Integer, VoUser>) msg.obj;
					List<VoTalkHistory> list = new ArrayList<VoTalkHistory>();
					// Summaries follow the talkhistory order; conversations with no cached
					// messages are left out.
					for (String userid : userList) {
						String str = MyFile.readCache("talk" + userid);
						VoTalkHistory voHistory = getHistoryItem(str, users);
						if (voHistory != null) {
							list.add(voHistory);
						}
					}
					Message m = new Message();
					m.obj = list;
					handler.sendMessage(m);
					super.handleMessage(msg);
				}
			});
		}
	}

	// 获取会话历史的条目
	private VoTalkHistory getHistoryItem(String str, HashMap<Integer, VoUser> users) {
		// Only unread messages whose codeid is the current user count as new.
		List<VoTalk> list = (List<VoTalk>) Vo.str2listVo(str, VoTalk.class);
		if (list.size() == 0) {
			return null;
		} else {
			int newMsgCount = 0;
			for (VoTalk vo : list) {
				newMsgCount += (vo.isread == 0 && vo.codeid == BaseConf.userid ? 1 : 0);
			}
			VoTalk voTalk = list.get(list.size() - 1);
			// The user is looked up by the last message's sender first, then by its receiver.
			VoUser voUser = users.get(voTalk.userid);
			if (voUser == null) {
				voUser = users.get(voTalk.codeid);
			}
			VoTalkHistory voHistory = new VoTalkHistory();
			String content;
			// Messages sent by the current user are prefixed "我：", others by the other user's
			// showname.
			if (voTalk.userid == BaseConf.userid) {
				content = "我：";
			} else {
				content = voUser.showname + "：";
			}
			// The preview shows a location address, a photo label, a duration for sound or video,
			// or the plain text.
			if (voTalk.isAddr) {
				content += "位置-" + voTalk.location.addr;
			} else if (voTalk.isPhoto) {
				content += "图片";
			} else if (voTalk.isSound) {
				content += voTalk.sound.sec + "\" 录音";
			} else if (voTalk.isVideo) {
				content += voTalk.video.sec + "\" 视频";
			} else {
				content += voTalk.content;
			}
			voHistory.content = content;
			voHistory.newCount = newMsgCount;
			voHistory.showname = voUser.showname;
			voHistory.userface = voUser.pic;
			voHistory.time = voTalk.createtime;
			voHistory.id = voUser.id;
			return voHistory;
		}
	}

	public void post(final VoTalk vo, HashMap<String, Object> hm, VoUser codeVoUser, final Handler handler) {
		MainService.getInstance().newTask(CodeUrl.ADD_TALK, hm, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				HashMap<String, Object> hm = (HashMap<String, Object>) msg.obj;
				Message m = new Message();
				m.obj = hm;
				handler.sendMessage(m);
				super.handleMessage(msg);
			}
		});
		// The conversation moves to the top of the history as soon as the task is queued, before
		// the server replies.
		addHistory(vo.codeid);
	}

	@SuppressWarnings("unchecked")
	public void add(HashMap<String, Object> hm, boolean isFromNotify) {
		VoTalk vo = (VoTalk) Vo.hashmap2vo(hm, VoTalk.class);
		add(vo, isFromNotify);
	}

	public void add(VoTalk vo, boolean isFromNotify) {
		// A message from a notification is stored under its sender (userid), a sent one under its
		// receiver (codeid).
		int userid = vo.codeid;
		if (isFromNotify) {
			userid = vo.userid;
		}
		String str = MyFile.readCache("talk" + userid);
		List<VoTalk> list = (List<VoTalk>) Vo.str2listVo(str, VoTalk.class);
		boolean isCached = false;
		// An entry already cached with the same id is not added again, but the cache is rewritten
		// either way.
		for (VoTalk cached : list) {
			isCached = isCached || cached.id == vo.id;
		}
		if (!isCached) {
			list.add(vo);
		}
		str = Vo.listVo2str(list);
		MyFile.writeCache("talk" + userid, str);
	}

}
