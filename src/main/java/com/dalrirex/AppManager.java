package com.dalrirex;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity 堆栈管理
 */
public class AppManager {

	private static AppManager instance;
	private List<Activity> mStack = new ArrayList<Activity>();

	private AppManager() {
	}

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/** 添加Activity到堆栈 */
	public void addActivity(Activity a) {
		mStack.add(a);
	}

	/** 移出堆栈并结束 */
	public void finishActivity(Activity a) {
		mStack.remove(a);
		if (!a.isFinishing()) {
			a.finish();
		}
	}

	/** 结束所有Activity */
	public void finishAllActivity() {
		List<Activity> list = new ArrayList<Activity>(mStack);
		mStack.clear();
		for (Activity a : list) {
			if (!a.isFinishing()) {
				a.finish();
			}
		}
	}

	/** 堆栈中的Activity（先进的在前） */
	public List<Activity> getAllActivity() {
		return new ArrayList<Activity>(mStack);
	}

	/** 按类名查找堆栈中的Activity，没有则返回null */
	public Activity getActivityByName(String simpleName) {
		for (int i = mStack.size() - 1; i >= 0; i--) {
			if (mStack.get(i).getClass().getSimpleName().equals(simpleName)) {
				return mStack.get(i);
			}
		}
		return null;
	}
}
