package com.dalrirex.vo;

public class VoCity {
	public String title;//名称
	public String img;//头像
	public String py;//拼音
	public String parent;
}
