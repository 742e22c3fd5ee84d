package com.dalrirex.vo;

public class VoDownloadSource {
	public int pos;//顺序
	public String localUrl;//本地路径地址
	public String netUrl;//网络地址
	public String msg;//附加消息
	public boolean isSuccess;//下载是否成功
	public String url;//下载地址
	public String type;//下载资源类型
}
