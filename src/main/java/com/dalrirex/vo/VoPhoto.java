package com.dalrirex.vo;

public class VoPhoto {
	public String localUrl;//本地路径地址
	public String netUrl;//网络地址
	public String url;//更小的图片
	public String size;//大小

}
