package com.dalrirex.vo;

public class VoVideo {
	public boolean canPlay;//是否能播放
	public String localUrl;//本地路径地址
	public String netUrl;//网络地址
	public String pic;//图片
	public String size;//录制大小
	public String sec;//视频时长
	
}
