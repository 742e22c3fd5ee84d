// 代替：虾游 App 的后台服务器（原服务器不可得）。这里是它的内存数据：用户、关注、黑名单、动态、私信、通知、邀约、地点、上传文件，
// 以及把这些数据按 App 读取的格式转成 JSON 的方法。
package com.dalrirex.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Store {

	static final String[] SEX = "帅哥|美女".split("\\|");
	static final String[] CON = "摩羯|水瓶|双鱼|白羊|金牛|双子|巨蟹|狮子|处女|天秤|天蝎|射手".split("\\|");
	static final String[] LOOKING = "鼠|牛|虎|兔|龙|蛇|马|羊|猴|鸡|狗|猪".split("\\|");
	static final String[] FEELING = "保密|单身|热恋中|已婚|同性".split("\\|");
	static final String[] JOB = "计算机/互联网/通信|生产/工艺/制造|商业/服务业/个性经营|金融/银行/投资/保险|文化/广告/传媒|娱乐/艺术/表演|医疗/护理/制药|律师/法务|教育/培训|公务员/事业单位|学生|无".split("\\|");
	/** 每页条数 */
	static final int PAGE = 20;

	static class User {
		int id, sex, birthday, feeling, job, isHider, ex;
		String mobile = "", password = "", nickname = "", pic = "", qq = "", mail = "", content = "";
		String city1 = "", city2 = "", city3 = "", fav = "", movie = "", music = "", school = "", co = "", pushid = "";
		double lastLng, lastLat;
		String lastAddr = "";
		long lastTime;
		List<Integer> wantgo = new ArrayList<Integer>(), alreadygo = new ArrayList<Integer>();
	}

	/** 回复（动态的评论/赞，邀约或地点的回复） */
	static class Back {
		int id, userid, touserid;
		boolean good;
		String content = "";
		long time;
	}

	static class Share {
		int id, userid, face, view; // view: 0 公开, 1 只有自己, 2 好友
		boolean showaddr;
		String content = "", addr = "", consumeusers = "0", consumemoney = "0", sellcount = "0", sellmoney = "0";
		double lng, lat;
		long time;
		List<String> pics = new ArrayList<String>(), videos = new ArrayList<String>();
		List<Back> backs = new ArrayList<Back>(); // 新的在前
	}

	static class Talk {
		int id, userid, codeid, isread;
		String content = "";
		long time;
	}

	/** 通知：typeid 0 = 动态（arg 为动态id），1 = 私信 */
	static class Note {
		int id, touid, userid, typeid, arg, isread;
		String content = "";
		long time;
	}

	/** 可以报名、回复的对象：邀约和地点（两者共用一个id序列，所以同一接口能区分） */
	static class Board {
		int id;
		Map<Integer, Long> joins = new LinkedHashMap<Integer, Long>();
		List<Back> backs = new ArrayList<Back>(); // 新的在前
	}

	static class Invite extends Board {
		int userid, users, official;
		String title = "", content = "", addr = "", city = "", pic = "";
		long playTime, time;
	}

	/** 地点：想去/去过的人（用户id → 时间） */
	static class Place extends Board {
		int type; // 4 景点, 5 美食, 3 购物, 2 酒店, 0 城市
		String name = "", city = "";
		Map<Integer, Long> want = new LinkedHashMap<Integer, Long>(), been = new LinkedHashMap<Integer, Long>();
	}

	final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	/** 关注：用户id → (被关注者id → 时间) */
	final Map<Integer, Map<Integer, Long>> follows = new HashMap<Integer, Map<Integer, Long>>();
	/** 黑名单：用户id → (被屏蔽者id → 时间) */
	final Map<Integer, Map<Integer, Long>> blacks = new HashMap<Integer, Map<Integer, Long>>();
	/** 备注名：查看者id + ":" + 对方id → 备注 */
	final Map<String, String> remarks = new HashMap<String, String>();
	final List<JSONObject> reports = new ArrayList<JSONObject>();
	final Map<Integer, Share> shares = new LinkedHashMap<Integer, Share>();
	final List<Talk> talks = new ArrayList<Talk>();
	final List<Note> notes = new ArrayList<Note>();
	final Map<Integer, Invite> invites = new LinkedHashMap<Integer, Invite>();
	final Map<Integer, Place> places = new LinkedHashMap<Integer, Place>();
	final Map<String, byte[]> media = new HashMap<String, byte[]>();
	/** 短信发件箱：手机号 → 最近发去的验证码 */
	final Map<String, String> sms = new HashMap<String, String>();
	/** 城市 → 省份 */
	final Map<String, String> provinces = new HashMap<String, String>();

	private int nextUser = 100001, seq = 1;

	Store() {
		for (String s : "北京:北京|上海:上海|天津:天津|重庆:重庆|杭州:浙江|南京:江苏|苏州:江苏|广州:广东|深圳:广东|成都:四川|西安:陕西|厦门:福建|三亚:海南|桂林:广西|丽江:云南|昆明:云南|青岛:山东|武汉:湖北|拉萨:西藏".split("\\|")) {
			provinces.put(s.split(":")[0], s.split(":")[1]);
		}
		String seed = "故宫博物院,北京,4|八达岭长城,北京,4|颐和园,北京,4|全聚德(前门店),北京,5|王府井步行街,北京,3|北京饭店,北京,2"
				+ "|外滩,上海,4|豫园,上海,4|南翔馒头店,上海,5|南京路步行街,上海,3|和平饭店,上海,2"
				+ "|西湖,杭州,4|灵隐寺,杭州,4|楼外楼,杭州,5|河坊街,杭州,3|西湖国宾馆,杭州,2"
				+ "|秦始皇兵马俑博物馆,西安,4|大雁塔,西安,4|回民街,西安,5"
				+ "|宽窄巷子,成都,3|锦里,成都,3|陈麻婆豆腐,成都,5|大熊猫繁育研究基地,成都,4";
		for (String s : seed.split("\\|")) {
			String[] a = s.split(",");
			Place p = new Place();
			p.id = nextId();
			p.name = a[0];
			p.city = a[1];
			p.type = Integer.parseInt(a[2]);
			places.put(p.id, p);
		}
	}

	int nextId() {
		return seq++;
	}

	User newUser() {
		User u = new User();
		u.id = nextUser++;
		users.put(u.id, u);
		return u;
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	User byMobile(String mobile) {
		for (User u : users.values()) {
			if (u.mobile.equals(mobile)) return u;
		}
		return null;
	}

	User byNickname(String nickname) {
		for (User u : users.values()) {
			if (u.nickname.equals(nickname)) return u;
		}
		return null;
	}

	/** 城市名写入 city1(省)/city2(市)/city3 */
	void setCity(User u, String city) {
		u.city2 = city;
		String p = provinces.get(city.replace("市", ""));
		u.city1 = p == null ? "" : p;
		u.city3 = "";
	}

	// ---------------------------------------------------------------- 关系

	static boolean has(Map<Integer, Map<Integer, Long>> rel, int a, int b) {
		Map<Integer, Long> m = rel.get(a);
		return m != null && m.containsKey(b);
	}

	static Map<Integer, Long> of(Map<Integer, Map<Integer, Long>> rel, int a) {
		Map<Integer, Long> m = rel.get(a);
		if (m == null) rel.put(a, m = new LinkedHashMap<Integer, Long>());
		return m;
	}

	/** viewer 与 other 的关系：0 无，1 我关注了对方，2 对方关注了我，3 互相关注 */
	int favType(int viewer, int other) {
		return (has(follows, viewer, other) ? 1 : 0) + (has(follows, other, viewer) ? 2 : 0);
	}

	/** 0 无，1 我屏蔽了对方，2 对方屏蔽了我，3 互相屏蔽 */
	int blackType(int viewer, int other) {
		return (has(blacks, viewer, other) ? 1 : 0) + (has(blacks, other, viewer) ? 2 : 0);
	}

	int fans(int id) {
		int n = 0;
		for (Map<Integer, Long> m : follows.values()) {
			if (m.containsKey(id)) n++;
		}
		return n;
	}

	String showname(User u, int viewer) {
		String s = remarks.get(viewer + ":" + u.id);
		return s == null ? u.nickname : s;
	}

	/** 动态对 viewer 是否可见 */
	boolean visible(Share s, int viewer) {
		return s.userid == viewer || s.view == 0 || (s.view == 2 && favType(viewer, s.userid) == 3);
	}

	// ---------------------------------------------------------------- 生日推算

	static int date(String ymd) {
		try {
			return (int) (new SimpleDateFormat("yyyy-MM-dd").parse(ymd.trim()).getTime() / 1000);
		} catch (ParseException e) {
			return 0;
		}
	}

	static Calendar cal(long sec) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(sec * 1000);
		return c;
	}

	static int age(User u) {
		return u.birthday == 0 ? 0 : Calendar.getInstance().get(Calendar.YEAR) - cal(u.birthday).get(Calendar.YEAR);
	}

	/** 星座序号（1-12，对应 CON），0 = 未知 */
	static int con(User u) {
		if (u.birthday == 0) return 0;
		String[] names = { "水瓶", "双鱼", "白羊", "金牛", "双子", "巨蟹", "狮子", "处女", "天秤", "天蝎", "射手", "摩羯" };
		int[] edge = { 20, 19, 21, 21, 21, 22, 23, 23, 23, 23, 22, 22 };
		Calendar c = cal(u.birthday);
		int m = c.get(Calendar.MONTH);
		if (c.get(Calendar.DAY_OF_MONTH) < edge[m]) m--;
		return pos(CON, names[m < 0 ? 11 : m]);
	}

	/** 属相序号（1-12，对应 LOOKING），0 = 未知 */
	static int looking(User u) {
		if (u.birthday == 0) return 0;
		String[] names = { "猴", "鸡", "狗", "猪", "鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊" };
		return pos(LOOKING, names[cal(u.birthday).get(Calendar.YEAR) % 12]);
	}

	/** 名称在表中的序号+1，不在表中为 0 */
	static int pos(String[] names, String name) {
		return Arrays.asList(names).indexOf(name) + 1;
	}

	/** 名字的拼音首字母（A-Z），其它为 # */
	static String py(String s) {
		if (s.isEmpty()) return "#";
		char ch = s.charAt(0);
		if (ch >= 128) {
			String[] a = PinyinHelper.toHanyuPinyinStringArray(ch);
			if (a == null || a.length == 0) return "#";
			ch = a[0].charAt(0);
		}
		ch = Character.toUpperCase(ch);
		return ch >= 'A' && ch <= 'Z' ? String.valueOf(ch) : "#";
	}

	// ---------------------------------------------------------------- 地点

	/** 按 App 传来的地点（VoSearchQunar 的 JSON）找到或新建地点 */
	Place place(JSONObject o) {
		Place p = places.get(o.getIntValue("id"));
		if (p != null) return p;
		String name = str(o.getString("name")), city = str(o.getString("city"));
		for (Place q : places.values()) {
			if (q.name.equals(name) && q.city.equals(city)) return q;
		}
		p = new Place();
		p.id = nextId();
		p.name = name;
		p.city = city;
		p.type = o.getIntValue("type");
		places.put(p.id, p);
		return p;
	}

	static String str(String s) {
		return s == null ? "" : s;
	}

	// ---------------------------------------------------------------- JSON 视图

	static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1]);
		}
		return o;
	}

	/** 简要用户信息（嵌套在 user / touser 里） */
	JSONObject brief(User u, int viewer) {
		return obj("id", u.id, "nickname", u.nickname, "showname", showname(u, viewer), "pic", u.pic, "sex", u.sex,
				"age", age(u), "ex", u.ex, "content", u.content, "favType", favType(viewer, u.id));
	}

	/** 完整用户资料（VoUser） */
	JSONObject full(User u, int viewer) {
		boolean self = u.id == viewer, hide = u.isHider == 1 && !self;
		String shareLast = "";
		int n = 0;
		List<Share> list = new ArrayList<Share>(shares.values());
		for (int i = list.size() - 1; i >= 0 && n < 3; i--) {
			Share s = list.get(i);
			if (s.userid != u.id || !visible(s, viewer)) continue;
			for (String pic : s.pics) {
				if (n++ < 3) shareLast += (shareLast.isEmpty() ? "" : ",") + pic;
			}
		}
		String showname = showname(u, viewer);
		return obj("id", u.id, "nickname", u.nickname, "username", self ? u.mobile : "", "qq", u.qq, "mail", u.mail,
				"city1", u.city1, "city2", u.city2, "city3", u.city3, "py", py(showname), "pic", u.pic, "shareLast", shareLast,
				"content", u.content, "showname", showname, "groupName", "",
				"lastLng", hide ? 0 : u.lastLng, "lastLat", hide ? 0 : u.lastLat, "lastAddr", hide ? "" : u.lastAddr,
				"lastTime", hide ? 0 : u.lastTime, "fav", u.fav, "movie", u.movie, "music", u.music, "school", u.school, "co", u.co,
				"con", con(u), "looking", looking(u), "age", age(u), "favType", favType(viewer, u.id),
				"blackType", blackType(viewer, u.id), "sex", u.sex, "isHider", u.isHider, "showBirthday", 0, "showQq", 0,
				"showMail", 0, "fans", fans(u.id), "favusers", of(follows, u.id).size(), "ex", u.ex, "inte", 0,
				"birthday", u.birthday, "feeling", u.feeling, "job", u.job, "money", 0,
				"wantgo", placeList(u.wantgo, true), "alreadygo", placeList(u.alreadygo, false));
	}

	/** 地点（VoSearchQunar）；c 为人数，用字符串（App 的 c 字段是 String 或 int 都能接收） */
	static JSONObject place(Place p, int c) {
		return obj("id", p.id, "name", p.name, "city", p.city, "type", p.type, "c", String.valueOf(c));
	}

	JSONArray placeList(List<Integer> ids, boolean want) {
		JSONArray a = new JSONArray();
		for (int id : ids) {
			Place p = places.get(id);
			if (p != null) a.add(place(p, (want ? p.want : p.been).size()));
		}
		return a;
	}

	JSONObject back(Back b, int viewer) {
		JSONObject o = obj("id", b.id, "userid", b.userid, "user", brief(users.get(b.userid), viewer),
				"backtouserid", String.valueOf(b.touserid), "content", b.content, "createtime", String.valueOf(b.time),
				"isgood", b.good ? "1" : "0");
		if (b.touserid != 0) o.put("touser", brief(users.get(b.touserid), viewer));
		return o;
	}

	JSONArray backs(List<Back> list, int from, int count, int viewer) {
		JSONArray a = new JSONArray();
		for (int i = from; i < list.size() && i < from + count; i++) {
			a.add(back(list.get(i), viewer));
		}
		return a;
	}

	/** 动态（带最新一页回复） */
	JSONObject share(Share s, int viewer) {
		int goods = 0;
		for (Back b : s.backs) {
			if (b.good) goods++;
		}
		JSONArray source = new JSONArray(), sourceVideo = new JSONArray();
		for (String pic : s.pics) {
			source.add(obj("url", pic));
		}
		for (String v : s.videos) {
			sourceVideo.add(obj("url", v));
		}
		return obj("id", s.id, "userid", s.userid, "user", brief(users.get(s.userid), viewer), "face", s.face,
				"content", s.content, "showaddr", s.showaddr ? "1" : "0", "addr", s.addr, "lng", s.lng, "lat", s.lat,
				"createtime", String.valueOf(s.time), "consumemoney", s.consumemoney, "consumeusers", s.consumeusers,
				"sellmoney", s.sellmoney, "sellcount", s.sellcount, "goods", goods, "backs", s.backs.size() - goods,
				"source", source, "sourceVideo", sourceVideo, "back", backs(s.backs, 0, PAGE, viewer));
	}

	/** 报名/关联的人：[{userid, user, createtime}] */
	JSONArray joins(Map<Integer, Long> m, int viewer) {
		JSONArray a = new JSONArray();
		for (Map.Entry<Integer, Long> e : m.entrySet()) {
			User u = users.get(e.getKey());
			if (u != null) a.add(obj("userid", u.id, "user", brief(u, viewer), "createtime", String.valueOf(e.getValue())));
		}
		return a;
	}

	JSONObject invite(Invite v, int viewer) {
		return obj("id", v.id, "userid", v.userid, "user", brief(users.get(v.userid), viewer), "title", v.title,
				"content", v.content, "pic", v.pic, "users", v.users, "playTime", v.playTime, "city", v.city, "addr", v.addr,
				"createtime", String.valueOf(v.time), "isOfficial", v.official, "backs", v.backs.size(), "joins", v.joins.size(),
				"isJoin", v.joins.containsKey(viewer) ? 1 : 0);
	}

	JSONObject talk(Talk t, int viewer) {
		return obj("id", t.id, "userid", t.userid, "codeid", t.codeid, "isread", t.isread, "pos", t.userid == viewer ? 1 : 0,
				"item", 0, "houseid", "", "tip", "", "createtime", String.valueOf(t.time), "content", t.content);
	}

	JSONObject note(Note n) {
		return obj("id", n.id, "userid", n.userid, "typeid", n.typeid, "arg", n.arg, "content", n.content,
				"createtime", String.valueOf(n.time), "isread", n.isread);
	}

	/** 给 touid 加一条通知（自己的动作不通知自己） */
	void notify(int touid, int userid, int typeid, int arg, String content) {
		if (touid == userid || !users.containsKey(touid)) return;
		Note n = new Note();
		n.id = nextId();
		n.touid = touid;
		n.userid = userid;
		n.typeid = typeid;
		n.arg = arg;
		n.content = content;
		n.time = now();
		notes.add(n);
	}
}
