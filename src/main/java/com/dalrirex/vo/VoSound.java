package com.dalrirex.vo;

public class VoSound {
	public boolean canPlay;//是否能播放
	public String localUrl;//本地路径地址
	public String netUrl;//网络地址
	public String sec;//录制秒数
	public String size;//录制大小
}
