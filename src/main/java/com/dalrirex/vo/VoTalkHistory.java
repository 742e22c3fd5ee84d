package com.dalrirex.vo;

/**
 * 最近聊天列表的一行
 */
public class VoTalkHistory {
	public int id;// 对方用户ID
	public String showname;// 显示名称
	public String userface;// 头像
	public String content;// 最后一条消息
	public String time;// 最后一条消息的时间
	public int newCount;// 未读数
}
