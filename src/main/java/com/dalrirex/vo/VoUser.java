/*
 * Mutable holder for one user's profile data: text fields, int flags and counters, coordinates, a
 * float, a long time and two lists of string-keyed maps. Every field is public, and each getter or
 * setter only reads or assigns a single field with no checks, conversion or copying, so direct
 * field access and the accessors are interchangeable. Most String fields start as empty strings
 * rather than null, numbers start at zero and both lists start empty. Six int fields are reached
 * through two accessor pairs each, so a write through either name is seen by both.
 */
package com.dalrirex.vo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VoUser {

	/**
	 * Starts at 0, so a new instance reports id 0 until setId or a direct write assigns one.
	 */
	public int id = 0;
	public String nickname = "";
	public String qq = "";
	public String mail = "";
	public String username = "";
	public String city1 = "";
	public String city2 = "";
	public String city3 = "";
	public String py = "";
	public String pic = "";
	public String shareLast = "";
	public String content = "";
	/**
	 * Unlike the other String fields this starts as a non-empty placeholder, so getShowname
	 * returns that text rather than an empty string until set.
	 */
	public String showname = "无备注";
	public String groupName = "";
	/**
	 * Both coordinates start at 0, so an unset location reads the same as a real point at 0,0;
	 * each has its own setter, so one can change without the other.
	 */
	public double lastLng=0;//最后更新的经度
	public double lastLat=0;//最后更新的纬度
	public String fav="";
	public String movie="";
	public String music="";
	public String school="";
	public String co="";
	public String lastAddr = "";

	/**
	 * None of these int setters limits the range, so any int a caller assigns is kept as is.
	 */
	public int con=0;
	public int looking=0;
	public int age=0;
	public int favType=0;
	public int blackType=0;
	public int sex = 0;// 性别
	public int isHider=0;//是否隐身
	/**
	 * showBirthday, showQq and showMail are each exposed through two accessor pairs, getIsX/setIsX
	 * and getShowX/setShowX.
	 */
	public int showBirthday=0;
	public int showQq=0;
	public int showMail=0;
	/**
	 * vCard, vPic and vVideo likewise back both getIsCard, getIsPic and getIsVideo and the
	 * getvCard, getvPic and getvVideo accessors.
	 */
	public int vCard=0;
	public int vPic=0;
	public int vVideo=0;
	
	public int fans=0;
	public int favusers=0;
	/**
	 * No initializer: these fields, like lastTime, take Java's default of 0, and money 0.0f.
	 */
	public int ex;
	public int inte;
	public int birthday;
	public int feeling;
	public int job;
	public float money;

	
	/**
	 * Both lists start empty rather than null, so callers can add entries at once; keys are
	 * strings and values untyped.
	 */
	public List<HashMap<String, Object>> wantgo = new ArrayList<HashMap<String, Object>>();
	public List<HashMap<String, Object>> alreadygo = new ArrayList<HashMap<String, Object>>();

	public double getLastLng() {
		return lastLng;
	}
	public void setLastLng(double lastLng) {
		this.lastLng = lastLng;
	}
	public double getLastLat() {
		return lastLat;
	}
	public void setLastLat(double lastLat) {
		this.lastLat = lastLat;
	}

	public String getLastAddr() {
		return lastAddr;
	}

	public void setLastAddr(String lastAddr) {
		this.lastAddr = lastAddr;
	}

	public int getCon() {
		return con;
	}

	public void setCon(int con) {
		this.con = con;
	}

	public int getLooking() {
		return looking;
	}

	public void setLooking(int looking) {
		this.looking = looking;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getFav() {
		return fav;
	}

	public void setFav(String fav) {
		this.fav = fav;
	}

	public String getMovie() {
		return movie;
	}

	public void setMovie(String movie) {
		this.movie = movie;
	}

	public String getMusic() {
		return music;
	}

	public void setMusic(String music) {
		this.music = music;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getCo() {
		return co;
	}

	public void setCo(String co) {
		this.co = co;
	}

	public String getShowname() {
		return showname;
	}

	public void setShowname(String showname) {
		this.showname = showname;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public int getFavType() {
		return favType;
	}

	public void setFavType(int favType) {
		this.favType = favType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getShareLast() {
		return shareLast;
	}

	public void setShareLast(String shareLast) {
		this.shareLast = shareLast;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getPy() {
		return py;
	}

	public void setPy(String py) {
		this.py = py;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public int getEx() {
		return ex;
	}

	public void setEx(int ex) {
		this.ex = ex;
	}

	public int getInte() {
		return inte;
	}

	public void setInte(int inte) {
		this.inte = inte;
	}

	public float getMoney() {
		return money;
	}

	public void setMoney(float money) {
		this.money = money;
	}

	public int getBirthday() {
		return birthday;
	}

	public void setBirthday(int birthday) {
		this.birthday = birthday;
	}

	public String getCity1() {
		return city1;
	}

	public void setCity1(String city1) {
		this.city1 = city1;
	}

	public String getCity2() {
		return city2;
	}

	public void setCity2(String city2) {
		this.city2 = city2;
	}

	public String getCity3() {
		return city3;
	}

	public void setCity3(String city3) {
		this.city3 = city3;
	}

	public int getFeeling() {
		return feeling;
	}

	public void setFeeling(int feeling) {
		this.feeling = feeling;
	}

	public int getJob() {
		return job;
	}

	public void setJob(int job) {
		this.job = job;
	}

	public int getBlackType() {
		return blackType;
	}

	public void setBlackType(int blackType) {
		this.blackType = blackType;
	}

	public int getIsHider() {
		return isHider;
	}

	public void setIsHider(int isHider) {
		this.isHider = isHider;
	}

	/**
	 * Reads showBirthday, the same field as getShowBirthday, so setIsBirthday and setShowBirthday
	 * overwrite each other.
	 */
	public int getIsBirthday() {
		return showBirthday;
	}

	public void setIsBirthday(int isBirthday) {
		this.showBirthday = isBirthday;
	}

	public int getIsQq() {
		return showQq;
	}

	public void setIsQq(int isQq) {
		this.showQq = isQq;
	}

	public int getIsMail() {
		return showMail;
	}

	public void setIsMail(int isMail) {
		this.showMail = isMail;
	}

	/**
	 * Reads vCard, the same field as getvCard; the IsPic and IsVideo pairs below map onto vPic and
	 * vVideo the same way.
	 */
	public int getIsCard() {
		return vCard;
	}

	public void setIsCard(int isCard) {
		this.vCard = isCard;
	}

	public int getIsPic() {
		return vPic;
	}

	public void setIsPic(int isPic) {
		this.vPic = isPic;
	}

	public int getIsVideo() {
		return vVideo;
	}

	public void setIsVideo(int isVideo) {
		this.vVideo = isVideo;
	}
	public int getFans() {
		return fans;
	}
	public void setFans(int fans) {
		this.fans = fans;
	}
	public int getFavusers() {
		return favusers;
	}
	public void setFavusers(int favusers) {
		this.favusers = favusers;
	}
	public int getShowBirthday() {
		return showBirthday;
	}
	public void setShowBirthday(int showBirthday) {
		this.showBirthday = showBirthday;
	}
	public int getShowQq() {
		return showQq;
	}
	public void setShowQq(int showQq) {
		this.showQq = showQq;
	}
	public int getShowMail() {
		return showMail;
	}
	public void setShowMail(int showMail) {
		this.showMail = showMail;
	}
	public int getvCard() {
		return vCard;
	}
	public void setvCard(int vCard) {
		this.vCard = vCard;
	}
	public int getvPic() {
		return vPic;
	}
	public void setvPic(int vPic) {
		this.vPic = vPic;
	}
	public int getvVideo() {
		return vVideo;
	}
	public void setvVideo(int vVideo) {
		this.vVideo = vVideo;
	}
	/**
	 * Returns the live list, not a copy, so adding or removing entries changes this user's data
	 * directly.
	 */
	public List<HashMap<String, Object>> getWantgo() {
		return wantgo;
	}
	/**
	 * Stores the given reference unchanged; passing null makes getWantgo return null.
	 */
	public void setWantgo(List<HashMap<String, Object>> wantgo) {
		this.wantgo = wantgo;
	}
	public List<HashMap<String, Object>> getAlreadygo() {
		return alreadygo;
	}
	/**
	 * Like setWantgo, keeps the passed reference, so later changes to that list show through
	 * getAlreadygo.
	 */
	public void setAlreadygo(List<HashMap<String, Object>> alreadygo) {
		this.alreadygo = alreadygo;
	}
	/**
	 * Declared after the accessors but behaves like the other longs: 0 until assigned.
	 */
	public long lastTime;//最后一次同步时间
	public long getLastTime() {
		return lastTime;
	}
	public void setLastTime(long lastTime) {
		this.lastTime = lastTime;
	}

}
