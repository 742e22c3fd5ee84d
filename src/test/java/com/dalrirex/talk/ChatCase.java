package com.dalrirex.talk;

import com.dalrirex.AppCase;
import com.dalrirex.code.CodeNotifyNum;
import com.dalrirex.code.CodePath;
import com.dalrirex.model.ModelMsg;

import java.io.File;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** 聊天、消息测试的起点：像新装的 App 一样，没有上一个测试留下的登录信息、缓存文件和未读数 */
public abstract class ChatCase extends AppCase {
	@Before
	public void freshInstall() {
		RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit().clear().commit();
		File[] files = new File(CodePath.CACHE + "data/").listFiles();
		// Only files are deleted. listFiles gives null when the folder does not exist yet.
		if (files != null) for (File f : files) if (f.isFile()) f.delete();
		ModelMsg.getInstance().mData.clear();
		ModelMsg.getInstance().mDataNoRead.clear();
		CodeNotifyNum.mMsg = 0;
		CodeNotifyNum.mTalk = 0;
	}

	private static int names = 0;

	/** 服务器上不重名的昵称 */
	static String nick(String base) {
		// Microseconds mod 100000 plus a counter, e.g. "阿甲" + "12345" + "1". The counter separates
		// calls made within one microsecond.
		return base + (System.nanoTime() / 1000 % 100000) + (++names);
	}
}
