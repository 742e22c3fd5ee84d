package com.dalrirex.code;

import com.dalrirex.view.MyBadge;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前存在的角标，按标签分组（标签见 MyBadge.TAG_*）
 */
public class CodeActivity {
	/** TAG_MSG 通知角标 */
	public static List<MyBadge> mListMsg = new ArrayList<MyBadge>();
	/** TAG_TALK 聊天角标 */
	public static List<MyBadge> mListTalk = new ArrayList<MyBadge>();
}
