// 代替：虾游 App 的后台服务器（原服务器不可得）。这里是各接口的处理：每个方法读 App 发来的参数，
// 在 Store 的内存数据上做实际的事，返回信封里的 data（或 Server.say(msg, data) / 抛出 Server.Fail）。
package com.dalrirex.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalrirex.server.Server.Fail;
import com.dalrirex.server.Server.Req;
import com.dalrirex.server.Store.Back;
import com.dalrirex.server.Store.Board;
import com.dalrirex.server.Store.Invite;
import com.dalrirex.server.Store.Note;
import com.dalrirex.server.Store.Place;
import com.dalrirex.server.Store.Share;
import com.dalrirex.server.Store.Talk;
import com.dalrirex.server.Store.User;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static com.dalrirex.server.Server.say;
import static com.dalrirex.server.Store.now;
import static com.dalrirex.server.Store.obj;

/**
 * One method per endpoint. The return value becomes the envelope's data, say() adds a message, and
 * a thrown Fail aborts the request.
 */
class Api {

	private final Store st;
	private final Random random = new Random();

	Api(Store st) {
		this.st = st;
	}

	/** 发请求的用户（uid），未登录则拒绝 */
	private User me(Req r) {
		// A uid that matches no user counts as not logged in.
		User u = st.users.get(r.uid);
		if (u == null) throw new Fail("请先登录");
		return u;
	}

	private User user(int id) {
		User u = st.users.get(id);
		if (u == null) throw new Fail("该用户不存在");
		return u;
	}

	// ================================================================ 用户/账户

	Object userLogin(Req r) {
		User u = st.byMobile(r.s("mobile"));
		// An unknown mobile and a wrong password give the same answer, with data 0.
		if (u == null || !u.password.equals(r.s("password"))) return say("手机号或密码错误", 0);
		return u.id;
	}

	Object userReg(Req r) {
		String nickname = r.s("nickname").trim();
		// The checks run in order: mobile taken, then SMS code, then nickname. The first failure
		// decides the reply.
		if (st.byMobile(r.s("mobile")) != null) return "mobile";
		if (!code(r.s("mobile"), r.s("code"))) return say("手机验证码不匹配!", "code");
		if (st.byNickname(nickname) != null) return "nickname";
		User u = st.newUser();
		u.mobile = r.s("mobile");
		u.password = r.s("password");
		u.nickname = nickname;
		// Any sex other than 2 is stored as 1.
		u.sex = r.i("sex") == 2 ? 2 : 1;
		// The text "null" from the app means no picture.
		u.pic = r.s("pic").equals("null") ? "" : r.s("pic");
		u.birthday = Store.date(r.s("birthday"));
		st.setCity(u, r.s("city"));
		return "ok";
	}

	/** 核对发到 mobile 的短信验证码 */
	private boolean code(String mobile, String code) {
		// An empty code never matches, even for a mobile that has no code on record.
		return !code.isEmpty() && code.equals(st.sms.get(mobile));
	}

	/** 生成4位验证码，“发短信”＝打印出来、放进发件箱；不给 App，注册、重置密码、换手机号时在这里核对 */
	Object userVerifyCode(Req r) {
		String mobile = r.s("mobile"), type = r.s("type");
		boolean known = st.byMobile(mobile) != null;
		// reg and changeMobileNew need an unregistered mobile. getpass and changeMobileOld need a
		// registered one.
		if (known && (type.equals("reg") || type.equals("changeMobileNew"))) return say("该手机号已被注册！", "");
		if (!known && (type.equals("getpass") || type.equals("changeMobileOld"))) return say("该手机号还没有注册！", "");
		// %04d keeps leading zeros: 42 becomes "0042".
		String code = String.format("%04d", random.nextInt(10000));
		System.out.println("[短信] " + mobile + "：" + code + "，虾游4位验证码，请勿告诉他人。");
		// A new code replaces the earlier one for that mobile.
		st.sms.put(mobile, code);
		return "ok";
	}

	Object userResetPass(Req r) {
		User u = st.byMobile(r.s("mobile"));
		if (u == null) throw new Fail("该手机号还没有注册！");
		if (!code(u.mobile, r.s("code"))) throw new Fail("验证码不匹配!");
		u.password = r.s("pass");
		return "ok";
	}

	Object userModifyPass(Req r) {
		User u = me(r);
		if (!u.password.equals(r.s("oldpass"))) return say("原密码错误", "error");
		u.password = r.s("pass");
		return "ok";
	}

	Object userModifyMobile(Req r) {
		User u = me(r), other = st.byMobile(r.s("mobile"));
		// Keeping one's own mobile is allowed; only another user's is refused.
		if (other != null && other != u) return say("该手机号已被注册！", "");
		// Both the current mobile and the new one must have a matching code.
		if (!code(u.mobile, r.s("oldcode")) || !code(r.s("mobile"), r.s("code"))) return say("验证码不匹配!", "");
		u.mobile = r.s("mobile");
		return "ok";
	}

	Object userSetHide(Req r) {
		// Any value other than 1 clears the hide flag.
		me(r).isHider = r.i("isHider") == 1 ? 1 : 0;
		return "ok";
	}

	/** 保存资料：只改传来的字段；文字（性别/情感/职业）转成序号，生日推算年龄/星座/属相 */
	Object userSaveInfo(Req r) {
		User u = me(r);
		if (r.has("nickname")) {
			User other = st.byNickname(r.s("nickname").trim());
			if (other != null && other != u) throw new Fail("该昵称已被使用！");
			u.nickname = r.s("nickname").trim();
		}
		// The field may come as a label or as its number. The larger of the label's position and
		// the number is kept.
		if (r.has("sex")) u.sex = Math.max(Store.pos(Store.SEX, r.s("sex")), r.i("sex"));
		if (r.has("birthday")) u.birthday = Store.date(r.s("birthday"));
		if (r.has("city")) st.setCity(u, r.s("city"));
		if (r.has("feeling")) u.feeling = Math.max(Store.pos(Store.FEELING, r.s("feeling")), r.i("feeling"));
		if (r.has("job")) u.job = Math.max(Store.pos(Store.JOB, r.s("job")), r.i("job"));
		if (r.has("pic")) u.pic = r.s("pic");
		if (r.has("qq")) u.qq = r.s("qq");
		if (r.has("mail")) u.mail = r.s("mail");
		if (r.has("content")) u.content = r.s("content");
		if (r.has("fav")) u.fav = r.s("fav");
		if (r.has("movie")) u.movie = r.s("movie");
		if (r.has("music")) u.music = r.s("music");
		if (r.has("school")) u.school = r.s("school");
		if (r.has("co")) u.co = r.s("co");
		if (r.has("wantgo")) setPlaces(u, u.wantgo, r.s("wantgo"), true);
		if (r.has("alreadygo")) setPlaces(u, u.alreadygo, r.s("alreadygo"), false);
		return obj("sex", u.sex, "feeling", u.feeling, "job", u.job, "birthday", u.birthday, "age", Store.age(u), "con", Store.con(u),
				"looking", Store.looking(u), "city1", u.city1, "city2", u.city2, "city3", u.city3,
				"wantgo", st.placeList(u.wantgo, true), "alreadygo", st.placeList(u.alreadygo, false));
	}

	/** 想去/去过：text 为多个地点 JSON 以 "|||" 连接 */
	private void setPlaces(User u, List<Integer> list, String text, boolean want) {
		List<Integer> ids = new ArrayList<Integer>();
		// The separator "|||" is escaped because split takes a regex.
		for (String part : text.split("\\|\\|\\|")) {
			if (part.trim().isEmpty()) continue;
			JSONObject o = JSON.parseObject(part);
			// Entries without a name are dropped.
			if (Store.str(o.getString("name")).isEmpty()) continue;
			Place p = st.place(o);
			// Duplicates are dropped and first-seen order is kept.
			if (!ids.contains(p.id)) ids.add(p.id);
		}
		// Every place is synced. Places no longer listed lose this user, new ones get now(), and
		// ones kept keep their first time.
		for (Place p : st.places.values()) {
			Map<Integer, Long> m = want ? p.want : p.been;
			if (!ids.contains(p.id)) m.remove(u.id);
			else if (!m.containsKey(u.id)) m.put(u.id, now());
		}
		list.clear();
		list.addAll(ids);
	}

	Object userSaveShowname(Req r) {
		User u = me(r);
		int codeid = user(r.i("codeid")).id;
		String name = r.s("showname").trim();
		// An empty name deletes the remark; the key is "uid:codeid".
		if (name.isEmpty()) st.remarks.remove(u.id + ":" + codeid);
		else st.remarks.put(u.id + ":" + codeid, name);
		return "ok";
	}

	Object userUpdatePushid(Req r) {
		me(r).pushid = r.s("pushid");
		return "ok";
	}

	Object displayUser(Req r) {
		return st.full(user(r.i("viewid")), r.uid);
	}

	Object listUser(Req r) {
		JSONArray a = new JSONArray();
		for (String id : r.s("ids").split(",")) {
			// Ids that match no user are skipped.
			User u = st.users.get(Req.toInt(id));
			if (u != null) a.add(st.full(u, r.uid));
		}
		return a;
	}

	// ================================================================ 位置/附近/搜索

	/** 定位上报：记下该用户最后的位置 */
	Object addMap(Req r) {
		User u = st.users.get(r.uid);
		// A report from an unknown uid is ignored and still answers "".
		if (u != null) {
			u.lastLat = r.d("lat");
			u.lastLng = r.d("lng");
			u.lastAddr = r.s("addr");
			u.lastTime = now();
		}
		return "";
	}

	/** 附近的人：按性别、时间、距离（以请求者最后的位置为中心）、年龄、星座、职业、情感、只看关注 过滤 */
	Object listNearUser(Req r) {
		final User me = st.users.get(r.uid);
		final boolean located = me != null && me.lastTime > 0;
		String sex = r.s("sex");
		// Any text holding 帅/男/1 means male, 美/女/2 means female, and anything else means no
		// filter.
		int sexid = sex.isEmpty() ? 0 : sex.matches(".*(帅|男|1).*") ? 1 : sex.matches(".*(美|女|2).*") ? 2 : 0;
		// time is a window back from now(). 0 or missing means no limit.
		long since = r.has("time") && r.i("time") > 0 ? now() - r.i("time") : 0;
		int radius = r.i("radius"), age = r.i("age");
		int con = Store.pos(Store.CON, r.s("con")), job = Store.pos(Store.JOB, r.s("job"));
		int feeling = Store.pos(Store.FEELING, r.s("feeling"));
		boolean onlyFav = r.i("isfavuser") == 1;
		List<User> list = new ArrayList<User>();
		for (User u : st.users.values()) {
			// Users who never reported a place, hiders and the requester are never listed.
			if (u.lastTime == 0 || u.isHider == 1 || u.id == r.uid) continue;
			if (sexid != 0 && u.sex != sexid) continue;
			if (u.lastTime < since) continue;
			// The radius filter is skipped when the requester has no location.
			if (radius > 0 && located && distance(me, u) > radius) continue;
			if (age > 0 && Store.age(u) != age) continue;
			if (con > 0 && Store.con(u) != con) continue;
			if (job > 0 && u.job != job) continue;
			if (feeling > 0 && u.feeling != feeling) continue;
			if (onlyFav && (st.favType(r.uid, u.id) & 1) == 0) continue;
			list.add(u);
		}
		Collections.sort(list, new Comparator<User>() {
			public int compare(User a, User b) {
				// Located requesters get the nearest first; otherwise the latest reporter comes
				// first.
				if (located) return Double.compare(distance(me, a), distance(me, b));
				return Long.compare(b.lastTime, a.lastTime);
			}
		});
		JSONArray a = new JSONArray();
		for (User u : list) {
			a.add(obj("userid", u.id, "lng", u.lastLng, "lat", u.lastLat, "addr", u.lastAddr,
					"createtime", String.valueOf(u.lastTime), "distance", located ? (int) distance(me, u) : 0,
					"user", st.brief(u, r.uid)));
		}
		return a;
	}

	/** 两个用户最后位置之间的距离（米，haversine） */
	static double distance(User a, User b) {
		double dLat = Math.toRadians(b.lastLat - a.lastLat), dLng = Math.toRadians(b.lastLng - a.lastLng);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.lastLat))
				* Math.cos(Math.toRadians(b.lastLat)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		// 6371000 m is the Earth's mean radius. A 0.01° latitude gap gives about 1112 m.
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	/** 找人：昵称包含关键字，或 id / 手机号 相等 */
	Object listSearchUser(Req r) {
		String key = r.s("key").trim();
		JSONArray a = new JSONArray();
		for (User u : st.users.values()) {
			// An empty key matches nobody.
			if (!key.isEmpty() && (u.nickname.contains(key) || String.valueOf(u.id).equals(key) || u.mobile.equals(key))) {
				a.add(st.brief(u, r.uid));
			}
		}
		return a;
	}

	// ================================================================ 关注/粉丝/通讯录/黑名单/举报

	/** 关注/取消关注，返回新的关系 favType */
	Object addUserFav(Req r) {
		User u = me(r), other = user(r.i("userid"));
		if (u == other) throw new Fail("不能关注自己！");
		Map<Integer, Long> m = Store.of(st.follows, u.id);
		// The follow is toggled: if removing finds nothing, the follow is added.
		if (m.remove(other.id) == null) m.put(other.id, now());
		return st.favType(u.id, other.id);
	}

	/** type=favusers：viewuserid 关注的人；type=fans：关注 viewuserid 的人。按拼音首字母排序 */
	Object listUserFav(Req r) {
		int view = r.i("viewuserid");
		boolean fans = r.s("type").equals("fans");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Map.Entry<Integer, Map<Integer, Long>> e : st.follows.entrySet()) {
			for (Map.Entry<Integer, Long> f : e.getValue().entrySet()) {
				int userid = e.getKey(), codeid = f.getKey();
				if ((fans ? codeid : userid) != view) continue;
				User other = st.users.get(fans ? userid : codeid);
				String showname = st.showname(other, r.uid);
				// 顶层也放对方的 id、昵称、头像（ASelectUser 按 VoUser 读）
				rows.add(obj("userid", userid, "codeid", codeid, "createtime", String.valueOf(f.getValue()),
						"py", Store.py(showname), "showname", showname, "id", other.id, "nickname", other.nickname,
						"pic", other.pic, "user", st.brief(other, r.uid)));
			}
		}
		Collections.sort(rows, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return key(a).compareTo(key(b));
			}

			String key(JSONObject o) {
				// "#" becomes "~", which sorts after the letters, so names without a letter come
				// last.
				return o.getString("py").replace("#", "~") + o.getString("showname");
			}
		});
		return new JSONArray(new ArrayList<Object>(rows));
	}

	/** 通讯录里的手机号中已注册的虾友（mobile 原样返回） */
	Object listUserFavtype(Req r) {
		JSONArray a = new JSONArray();
		for (String raw : r.s("mobiles").split(",")) {
			// Only digits are kept. "+86 138-0000-0000" gives 13 digits, and the last 11 give
			// "13800000000".
			String digits = raw.replaceAll("\\D", "");
			if (digits.length() > 11) digits = digits.substring(digits.length() - 11);
			User u = digits.isEmpty() ? null : st.byMobile(digits);
			// The requester is never listed as their own contact.
			if (u != null && u.id != r.uid) {
				a.add(obj("mobile", raw, "id", u.id, "nickname", u.nickname, "favType", st.favType(r.uid, u.id)));
			}
		}
		return a;
	}

	Object addBlack(Req r) {
		User u = me(r), other = user(r.i("codeid"));
		// Blocking again only renews the time.
		Store.of(st.blacks, u.id).put(other.id, now());
		return "ok";
	}

	Object addReport(Req r) {
		User u = me(r), other = user(r.i("codeid"));
		st.reports.add(obj("userid", u.id, "codeid", other.id, "cause", r.s("cause"), "createtime", now()));
		return "ok";
	}

	// ================================================================ 动态

	/**
	 * 动态列表，按页 p（从1起）。带 shareid 时：p=1 返回 [该动态]，p>1 返回它更早的回复（第 p-1 页）。
	 * 带 userid 时只看该用户的。
	 */
	Object listShare(Req r) {
		// A p below 1 is treated as page 1.
		int p = Math.max(r.i("p"), 1);
		JSONArray a = new JSONArray();
		if (r.has("shareid")) {
			Share s = st.shares.get(r.i("shareid"));
			if (s == null || !st.visible(s, r.uid)) return a;
			if (p == 1) a.add(st.share(s, r.uid));
			else a.addAll(st.backs(s.backs, (p - 1) * Store.PAGE, Store.PAGE, r.uid));
			return a;
		}
		List<Share> list = new ArrayList<Share>();
		for (Share s : st.shares.values()) {
			// Inserting at 0 reverses the map's order, so the later entries come first.
			if (st.visible(s, r.uid) && (r.i("userid") == 0 || s.userid == r.i("userid"))) list.add(0, s);
		}
		for (int i = (p - 1) * Store.PAGE; i < list.size() && i < p * Store.PAGE; i++) {
			a.add(st.share(list.get(i), r.uid));
		}
		return a;
	}

	Object addShare(Req r) {
		User u = me(r);
		Share s = new Share();
		s.id = st.nextId();
		s.userid = u.id;
		s.time = now();
		s.content = r.s("content");
		s.addr = r.s("addr");
		// The place stays hidden when the choice is "隐藏，自己可见" or when addr is empty.
		s.showaddr = !r.s("addr_popedom").equals("隐藏，自己可见") && !s.addr.isEmpty();
		String view = r.s("view_popedom");
		s.view = view.startsWith("保密") ? 1 : view.startsWith("好友") ? 2 : 0;
		s.lng = r.d("lng");
		s.lat = r.d("lat");
		// face is held to 0..4.
		s.face = Math.min(Math.max(r.i("face"), 0), 4);
		s.consumeusers = r.s("consumeusers").isEmpty() ? "0" : r.s("consumeusers");
		s.consumemoney = r.s("consumemoney").isEmpty() ? "0" : r.s("consumemoney");
		s.sellcount = r.s("sellcount").isEmpty() ? "0" : r.s("sellcount");
		s.sellmoney = r.s("sellmoney").isEmpty() ? "0" : r.s("sellmoney");
		for (String pic : r.s("pic").split("\\|\\|\\|")) {
			if (!pic.trim().isEmpty() && !pic.equals("null")) s.pics.add(pic.trim());
		}
		// 视频："封面,视频,秒数,大小"，不足4段补 0
		for (String v : r.s("video").split("\\|\\|\\|")) {
			if (v.trim().isEmpty() || v.equals("null")) continue;
			// Three zeros are padded on and only four parts kept. "c,v" becomes "c,v,0,0", and
			// "c,v,12,3456" stays as it is.
			String[] parts = (v.trim() + ",0,0,0").split(",", -1);
			s.videos.add(parts[0] + "," + parts[1] + "," + parts[2] + "," + parts[3]);
		}
		st.shares.put(s.id, s);
		// 提醒谁看：通知被提醒的虾友
		for (String id : r.s("tip_users").split(",")) {
			// Only numeric ids of existing users are notified.
			if (id.matches("\\d+") && st.users.containsKey(Integer.valueOf(id))) st.notify(Integer.valueOf(id), u.id, 0, s.id, u.nickname + " 提醒您看动态：" + s.content);
		}
		return st.share(s, u.id);
	}

	/** 回复/赞动态（isgood=1 为赞，每人一次），通知动态主人和被回复的人 */
	Object addShareBack(Req r) {
		User u = me(r);
		Share s = st.shares.get(r.i("shareid"));
		if (s == null || !st.visible(s, u.id)) throw new Fail("该动态已不存在！");
		boolean good = r.s("isgood").equals("1");
		// A like is allowed once per user; a plain reply is not limited.
		if (good) {
			for (Back b : s.backs) {
				if (b.good && b.userid == u.id) throw new Fail("已赞过");
			}
		}
		Back b = newBack(u, r);
		b.good = good;
		// New replies go to the front, so the newest come first.
		s.backs.add(0, b);
		st.notify(s.userid, u.id, 0, s.id, u.nickname + (good ? " 赞了您的动态" : " 评论了您的动态：" + b.content));
		// The owner was already notified above, so a reply to the owner is not notified twice.
		if (b.touserid != s.userid) st.notify(b.touserid, u.id, 0, s.id, u.nickname + " 回复了您：" + b.content);
		return st.back(b, u.id);
	}

	private Back newBack(User u, Req r) {
		Back b = new Back();
		b.id = st.nextId();
		b.userid = u.id;
		// touserid is 0 when backtouserid names no existing user.
		b.touserid = st.users.containsKey(r.i("backtouserid")) ? r.i("backtouserid") : 0;
		b.content = r.s("content");
		b.time = now();
		return b;
	}

	Object delShare(Req r) {
		User u = me(r);
		Share s = st.shares.get(r.i("id"));
		if (s == null || s.userid != u.id) throw new Fail("无法删除该动态！");
		st.shares.remove(s.id);
		return "ok";
	}

	/** 删除回复：回复者本人或动态主人可删 */
	Object delShareBack(Req r) {
		User u = me(r);
		Share s = st.shares.get(r.i("shareid"));
		if (s != null) {
			for (Back b : s.backs) {
				if (b.id == r.i("backid") && (b.userid == u.id || s.userid == u.id)) {
					// The method returns right after remove, so the loop never goes on over the
					// changed list.
					s.backs.remove(b);
					return "ok";
				}
			}
		}
		throw new Fail("无法删除该回复！");
	}

	/** 某人的动态（时间轴），id < lastid 的一页 */
	Object listMyShare(Req r) {
		int userid = r.i("userid"), lastid = r.i("lastid");
		List<Share> list = new ArrayList<Share>(st.shares.values());
		JSONArray a = new JSONArray();
		// The walk runs from the map's end and stops after one page. lastid 0 starts at the
		// newest.
		for (int i = list.size() - 1; i >= 0 && a.size() < Store.PAGE; i--) {
			Share s = list.get(i);
			if (s.userid != userid || !st.visible(s, r.uid) || (lastid > 0 && s.id >= lastid)) continue;
			// With no picture, the first video's cover (the part before the first comma) is used.
			String pic = !s.pics.isEmpty() ? s.pics.get(0) : !s.videos.isEmpty() ? s.videos.get(0).split(",")[0] : "";
			String remark = !s.pics.isEmpty() ? "共" + s.pics.size() + "张图片" : !s.videos.isEmpty() ? "视频" : s.showaddr ? s.addr : "";
			Calendar c = Store.cal(s.time);
			// Calendar.MONTH starts at 0, hence +1. The day is padded to two digits.
			a.add(obj("id", s.id, "content", s.content, "remark", remark, "pic", pic,
					"m", (c.get(Calendar.MONTH) + 1) + "月", "d", String.format("%02d", c.get(Calendar.DAY_OF_MONTH)),
					"createtime", String.valueOf(s.time)));
		}
		return a;
	}

	// ================================================================ 私信

	/** 与 codeid 的对话。up：比 lastid 旧的，新→旧；down：比 lastid 新的，旧→新；lastid=0 为最新一页 */
	Object listTalk(Req r) {
		User u = me(r);
		int codeid = r.i("codeid"), lastid = r.i("lastid");
		boolean up = r.s("type").equals("up");
		List<Talk> list = new ArrayList<Talk>();
		for (Talk t : st.talks) {
			boolean mine = (t.userid == u.id && t.codeid == codeid) || (t.userid == codeid && t.codeid == u.id);
			if (mine && (lastid == 0 || (up ? t.id < lastid : t.id > lastid))) list.add(t);
		}
		// up and lastid=0 take the last page, and down takes the first page after lastid. With 21
		// messages and a page of 20, lastid=0 gives messages 2..21.
		if (up || lastid == 0) list = list.subList(Math.max(0, list.size() - Store.PAGE), list.size());
		else list = list.subList(0, Math.min(Store.PAGE, list.size()));
		if (up) {
			list = new ArrayList<Talk>(list);
			Collections.reverse(list);
		}
		JSONArray a = new JSONArray();
		for (Talk t : list) {
			a.add(st.talk(t, u.id));
			// Only messages shown to their receiver are marked read.
			if (t.codeid == u.id) t.isread = 1;
		}
		return a;
	}

	/** 发私信（content 为文字或 soundct|/photoct|/videoct|/locationct| 格式），通知对方 */
	Object addTalk(Req r) {
		User u = me(r), other = user(r.i("codeid"));
		// The check comes before storing, so a refused message is never kept and no one is
		// notified.
		if (st.blackType(u.id, other.id) > 0) throw new Fail("对方不接收您的消息！");
		Talk t = new Talk();
		t.id = st.nextId();
		t.userid = u.id;
		t.codeid = other.id;
		t.content = r.s("content");
		t.time = now();
		st.talks.add(t);
		// The kind is the text before the first "|". Plain text with no "|" is shown in full.
		String kind = t.content.split("\\|")[0];
		String brief = kind.equals("soundct") ? "[语音]" : kind.equals("photoct") ? "[图片]"
				: kind.equals("videoct") ? "[视频]" : kind.equals("locationct") ? "[位置]" : t.content;
		st.notify(other.id, u.id, 1, 0, u.nickname + "：" + brief);
		return st.talk(t, u.id);
	}

	// ================================================================ 通知

	/** 发给我的、id > lastid 的通知，旧→新 */
	Object listNotify(Req r) {
		User u = me(r);
		JSONArray a = new JSONArray();
		for (Note n : st.notes) {
			// A missing lastid reads as 0, which gives all of the user's notices.
			if (n.touid == u.id && n.id > r.i("lastid")) a.add(st.note(n));
		}
		return a;
	}

	// ================================================================ 邀约

	/** isOfficial=1 官方；userid>0：isJoin=1 他报名的，否则他发起的；playTime gt 未来 / lt 已过 */
	Object listInvite(Req r) {
		int userid = r.i("userid");
		long now = now();
		JSONArray a = new JSONArray();
		List<Invite> list = new ArrayList<Invite>(st.invites.values());
		// The walk runs from the map's end, so the later invites come first.
		for (int i = list.size() - 1; i >= 0; i--) {
			Invite v = list.get(i);
			if (r.s("isOfficial").equals("1") && v.official != 1) continue;
			if (userid > 0 && (r.i("isJoin") == 1 ? !v.joins.containsKey(userid) : v.userid != userid)) continue;
			if (r.s("playTime").equals("gt") && v.playTime <= now) continue;
			if (r.s("playTime").equals("lt") && v.playTime > now) continue;
			a.add(st.invite(v, r.uid));
		}
		return a;
	}

	/** 邀约详情；不存在时返回 {}（App 据此提示“该内容已不存在”） */
	Object displayInvite(Req r) {
		Invite v = st.invites.get(r.i("inviteid"));
		if (v == null) return new JSONObject();
		JSONObject o = st.invite(v, r.uid);
		o.put("join", st.joins(v.joins, r.uid));
		o.put("back", st.backs(v.backs, 0, v.backs.size(), r.uid));
		return o;
	}

	/** 发起邀约，返回新 id。playTime 为 "yyyy-MM-dd HH:mm" 等日期文字或秒数，users 为 "N人" */
	Object addInvite(Req r) {
		User u = me(r);
		Invite v = new Invite();
		v.id = st.nextId();
		v.userid = u.id;
		v.title = r.s("mPageTitle");
		v.content = r.s("content");
		v.playTime = time(r.s("playTime"));
		// "5人" gives 5, and text without digits gives 0.
		String n = r.s("users").replaceAll("\\D", "");
		v.users = n.isEmpty() ? 0 : Req.toInt(n);
		v.addr = r.s("addr");
		v.city = r.s("city");
		v.pic = r.s("pic");
		v.time = now();
		st.invites.put(v.id, v);
		return v.id;
	}

	static long time(String s) {
		s = s.trim();
		// Digits alone are taken as seconds.
		if (s.matches("\\d+")) return Long.parseLong(s);
		// The longest format is tried first. parse() ignores trailing text, so "yyyy-MM-dd" would
		// accept a full time and drop the hours.
		for (String f : new String[] { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" }) {
			try {
				return new SimpleDateFormat(f).parse(s).getTime() / 1000;
			} catch (ParseException e) {
				// 试下一种格式
			}
		}
		// Text that fits no format gives 0. Parsed dates use the default time zone.
		return 0;
	}

	/** 邀约或地点（id 不会重复） */
	private Board board(int id) {
		// Invites are checked first; nextId keeps ids from clashing between invites and places.
		Board b = st.invites.get(id);
		if (b == null) b = st.places.get(id);
		if (b == null) throw new Fail("该内容已不存在！");
		return b;
	}

	/** 报名/取消报名（邀约或地点）；isJoin 为操作前的状态 */
	Object addInviteJoin(Req r) {
		User u = me(r);
		Board b = board(r.i("inviteid"));
		boolean was = b.joins.containsKey(u.id);
		long t = now();
		if (was) b.joins.remove(u.id);
		else b.joins.put(u.id, t);
		// isJoin is the state before the toggle: 1 means the user has just left.
		return obj("isJoin", was ? 1 : 0, "userid", u.id, "user", st.brief(u, u.id), "createtime", String.valueOf(t));
	}

	Object addInviteBack(Req r) {
		User u = me(r);
		Board b = board(r.i("inviteid"));
		Back back = newBack(u, r);
		b.backs.add(0, back);
		return st.back(back, u.id);
	}

	Object listInviteBack(Req r) {
		Invite v = st.invites.get(r.i("inviteid"));
		return v == null ? new JSONArray() : st.backs(v.backs, 0, v.backs.size(), r.uid);
	}

	Object listInviteJoin(Req r) {
		Invite v = st.invites.get(r.i("inviteid"));
		return v == null ? new JSONArray() : st.joins(v.joins, r.uid);
	}

	// ================================================================ 想去/去过

	/** typeid 0 想去 / 1 去过 的地点，按人数多少排序；有 key 时按名称或城市搜索（不分页），否则按页 p */
	Object listWantAlreadyGo(Req r) {
		final boolean want = r.i("typeid") == 0;
		String key = r.s("key").trim();
		List<Place> list = new ArrayList<Place>();
		for (Place p : st.places.values()) {
			if ((want ? p.want : p.been).isEmpty()) continue;
			if (!key.isEmpty() && !p.name.contains(key) && !p.city.contains(key)) continue;
			list.add(p);
		}
		Collections.sort(list, new Comparator<Place>() {
			public int compare(Place a, Place b) {
				int c = (want ? b.want : b.been).size() - (want ? a.want : a.been).size();
				// The larger count comes first, and ties go by ascending id.
				return c != 0 ? c : a.id - b.id;
			}
		});
		// A search returns every match; only the plain list is paged.
		int p = Math.max(r.i("p"), 1), from = key.isEmpty() ? (p - 1) * Store.PAGE : 0;
		int to = key.isEmpty() ? p * Store.PAGE : list.size();
		JSONArray a = new JSONArray();
		for (int i = from; i < list.size() && i < to; i++) {
			a.add(Store.place(list.get(i), (want ? list.get(i).want : list.get(i).been).size()));
		}
		return a;
	}

	/** 地点详情：user = 想去、去过、报名的人；back = 回复 */
	Object displayWantAlreadyGo(Req r) {
		Place p = st.places.get(r.i("id"));
		if (p == null) throw new Fail("该地点已不存在！");
		Map<Integer, Long> people = new LinkedHashMap<Integer, Long>();
		// Each person is listed once. The first map holding them (want, then been, then joins)
		// gives the time.
		for (Map<Integer, Long> m : Arrays.<Map<Integer, Long>>asList(p.want, p.been, p.joins)) {
			for (Map.Entry<Integer, Long> e : m.entrySet()) {
				if (!people.containsKey(e.getKey())) people.put(e.getKey(), e.getValue());
			}
		}
		// The count is want plus been; joins are not counted.
		JSONObject o = Store.place(p, p.want.size() + p.been.size());
		o.put("isJoin", p.joins.containsKey(r.uid) ? 1 : 0);
		o.put("user", st.joins(people, r.uid));
		o.put("back", st.backs(p.backs, 0, p.backs.size(), r.uid));
		return o;
	}

	/** 地点搜索提示（代替 qunar suggest）：名称或城市包含 q 的地点 */
	Object suggest(Req r) {
		String q = r.s("q").trim();
		JSONArray a = new JSONArray();
		for (Place p : st.places.values()) {
			// Places of type 0 are never suggested, and an empty q matches nothing.
			if (p.type != 0 && !q.isEmpty() && (p.name.contains(q) || p.city.contains(q))) {
				a.add(Store.place(p, p.want.size() + p.been.size()));
			}
		}
		return a;
	}
}
