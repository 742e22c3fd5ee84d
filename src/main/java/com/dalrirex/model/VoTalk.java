/*
 * Holds one chat message and decodes its content string into typed media fields. setContent splits
 * the string on "|", uses the first token to set the sound, photo, video and location flags, and
 * fills the matching sub-object from the remaining tokens. The sub-objects start non-null so
 * setContent can write into them without creating them. The TYPE constants are not read by
 * anything in this class.
 */
package com.dalrirex.model;

import com.dalrirex.code.CodePath;
import com.dalrirex.tools.Utils;
import com.dalrirex.vo.Vo;
import com.dalrirex.vo.VoLocation;
import com.dalrirex.vo.VoPhoto;
import com.dalrirex.vo.VoSound;
import com.dalrirex.vo.VoVideo;

public class VoTalk {
	public static final int TYPE_DEFAULT		= 0;
	public static final int TYPE_PIC		= 1;	
	public static final int TYPE_SOUND	= 2;	
	public static final int TYPE_VIDEO	= 3;
	public static final int TYPE_ADDR		= 4;
	
	public int id;
	public int pos;
	public int codeid;
	public int isread;
	public int userid;
	public int item;
	public String houseid;
	public String tip;
	public String createtime;
	/**
	 * These flags are set by setContent from the content prefix, but the boolean setters can
	 * change them on their own without touching content.
	 */
	public boolean isSound;
	public boolean isPhoto;
	public boolean isVideo;
	public boolean isAddr;
	public boolean isSend;
	public String content;		
	public VoSound sound=new VoSound();
	public VoVideo video=new VoVideo();
	public VoLocation location=new VoLocation();
	public VoPhoto photo=new VoPhoto();
	
	public String getContent() {
		return content;
	}

	public void setContent(String c) {
		// Example: "soundct|a.amr|5|1024" sets only isSound, netUrl from
		// Utils.getSoundUrl("a.amr"), localUrl to CACHE_AUDIO plus "a.amr", sec "5" and size
		// "1024". An unknown prefix leaves all four flags false and fills no sub-object. Too few
		// tokens throws ArrayIndexOutOfBoundsException, and a non-numeric coordinate throws
		// NumberFormatException; either happens after the flags are set but before content is
		// assigned.
		String[] arr =c.split("\\|");
		isSound=arr[0].equals("soundct");
		isPhoto=arr[0].equals("photoct");
		isVideo=arr[0].equals("videoct");
		isAddr	=arr[0].equals("locationct");
		
		if(isAddr){
			location.lng	=Double.valueOf(arr[1]);
			location.lat	=Double.valueOf(arr[2]);
			location.addr	=arr[3];
		}else if(isPhoto){
			// Stripping the cache prefix first means a bare file name and a full cache path both
			// yield the same URL and the same local path.
			photo.netUrl=Utils.getPhotoUrl(arr[1].replace(CodePath.CACHE_PHOTO,""),100,100);
			photo.localUrl=CodePath.CACHE_PHOTO + arr[1].replace(CodePath.CACHE_PHOTO,"");
		}else if(isSound){
			sound.netUrl	=Utils.getSoundUrl(arr[1]);
			sound.localUrl	=CodePath.CACHE_AUDIO + arr[1].replace(CodePath.CACHE_AUDIO,"");
			sound.sec	=arr[2];
			sound.size	=arr[3];
		}else if(isVideo){
			video.netUrl	=Utils.getVideoUrl(arr[1]);
			video.localUrl	=CodePath.CACHE_VIDEO + arr[1].replace(CodePath.CACHE_VIDEO,"");
			// The third token is the video's thumbnail, requested at 100x100 like photos.
			video.pic		=Utils.getPhotoUrl(arr[2],100,100);
			video.sec		=arr[3];
			video.size		=arr[4];
		}
		// This logs before content is assigned, so the logged content is still the previous value.
		Utils.log(getClass(), "VO: " + Vo.vo2str(this));
		this.content = c;
	}				
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public int getCodeid() {
		return codeid;
	}

	public void setCodeid(int codeid) {
		this.codeid = codeid;
	}

	public int getIsread() {
		return isread;
	}

	public void setIsread(int isread) {
		this.isread = isread;
	}
	
	public int getItem() {
		return item;
	}

	public void setItem(int item) {
		this.item = item;
	}
	
	public String getHouseid() {
		return houseid;
	}

	public void setHouseid(String houseid) {
		this.houseid = houseid;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}
			
	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public VoSound getSound() {
		return sound;
	}	

	public void setSound(VoSound sound) {
		this.sound = sound;
	}

	public VoVideo getVideo() {
		return video;
	}

	public void setVideo(VoVideo video) {
		this.video = video;
	}

	public VoLocation getLocation() {
		return location;
	}

	public void setLocation(VoLocation location) {
		this.location = location;
	}
	
	public VoPhoto getPhoto() {
		return photo;
	}

	public void setPhoto(VoPhoto pic) {
		this.photo= pic;
	}

	public boolean isPhoto() {
		return isPhoto;
	}	
	
	/**
	 * This overload takes a boolean and sets only the flag; setPhoto(VoPhoto) replaces the photo
	 * object. setSound and setVideo are overloaded the same way.
	 */
	public void setPhoto(boolean isPhoto) {
		this.isPhoto = isPhoto;
	}
	
	public boolean isSound() {
		return isSound;
	}

	public void setSound(boolean isSound) {
		this.isSound = isSound;
	}
	
	public boolean isVideo() {
		return isVideo;
	}

	public void setVideo(boolean isVideo) {
		this.isVideo = isVideo;
	}

	public boolean isAddr() {
		return isAddr;
	}

	public void setAddr(boolean isAddr) {
		this.isAddr = isAddr;
	}

	
	public boolean isSend() {
		return isSend;
	}

	public void setSend(boolean isSend) {
		this.isSend = isSend;
	}
}
