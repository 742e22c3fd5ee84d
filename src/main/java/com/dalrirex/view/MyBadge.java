/*
 * Wraps a BadgeView pinned to the top-right corner of a target view, applies a text size and a
 * color theme, and registers itself in CodeActivity's static list for its tag so that code there
 * can reach every live badge of that kind; onDestory removes it from that list again, and the
 * setters return this for chaining.
 */
package com.dalrirex.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.dalrirex.code.CodeActivity;

/**
 * 角标
 */
public class MyBadge {

	// 主题
	public static final int THEME_RED = 1;// 红色背景
	public static final int THEME_YELLOW = 2;// 黄色背景
	
	// 标签（标签与CodeActivity定义的一致）
	public static final int TAG_MSG = 1;
	public static final int TAG_TALK = 2;
	
	private BadgeView badgeView;
	private int mTag;
	
	public MyBadge(Context mContext, View mSetView,int TAG,int THEME,String margin) {
		mTag = TAG;
		badgeView = new BadgeView(mContext, mSetView);
		badgeView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		setMargin(margin);
		setTextSize(11);
		// An unknown THEME keeps BadgeView's own colors, and an unknown TAG below leaves the badge
		// unregistered.
		switch (THEME) {
		case THEME_RED:
			setBackgroundColor(Color.RED);
			setTextColor(Color.WHITE);
			break;
		case THEME_YELLOW:
			setBackgroundColor(Color.YELLOW);
			setTextColor(Color.RED);
			break;
		default:
			break;
		}
		switch (mTag) {
		case TAG_MSG:
			CodeActivity.mListMsg.add(this);
			break;
		case TAG_TALK:
			CodeActivity.mListTalk.add(this);
			break;
		default:
			break;
		}
	}
	public MyBadge show(String msg) {
		badgeView.setText(msg);
		badgeView.show();
		return this;
	}
	public MyBadge hide() {
		badgeView.hide();
		return this;
	}
	public MyBadge setBackgroundColor(int color) {
		badgeView.setBadgeBackgroundColor(color);
		return this;
	}
	public MyBadge setTextColor(int color) {
		badgeView.setTextColor(color);
		return this;
	}
	public MyBadge setTextSize(int size) {
		badgeView.setTextSize(size);
		return this;
	}
	public MyBadge setMargin(String str) {
		badgeView.setBadgeMargin(str);
		return this;
	}
	/**
	 * Must be called when the badge goes away; otherwise the static list keeps a reference to this
	 * badge.
	 */
	public void onDestory() {
		switch (mTag) {
		case TAG_MSG:
			CodeActivity.mListMsg.remove(this);
			break;
		case TAG_TALK:
			CodeActivity.mListTalk.remove(this);
			break;
		default:
			break;
		}
	}
}
