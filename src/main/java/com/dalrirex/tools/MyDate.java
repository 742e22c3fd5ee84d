package com.dalrirex.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化（时间戳均为秒）
 */
public class MyDate {
	private static MyDate mInstance;
	private static MyDate mInstanceDate;
	private static MyDate mInstanceDateTime;

	private SimpleDateFormat mFormat;

	private MyDate(String pattern) {
		mFormat = new SimpleDateFormat(pattern, Locale.CHINA);
	}

	/** 默认格式 "yyyy-MM-dd HH:mm" */
	public static MyDate getInstance() {
		if (mInstance == null) {
			mInstance = new MyDate("yyyy-MM-dd HH:mm");
		}
		return mInstance;
	}

	/** 日期格式 "yyyy-MM-dd" */
	public static MyDate getInstanceDate() {
		if (mInstanceDate == null) {
			mInstanceDate = new MyDate("yyyy-MM-dd");
		}
		return mInstanceDate;
	}

	/** 日期时间格式 "yyyy-MM-dd HH:mm" */
	public static MyDate getInstanceDateTime() {
		if (mInstanceDateTime == null) {
			mInstanceDateTime = new MyDate("yyyy-MM-dd HH:mm");
		}
		return mInstanceDateTime;
	}

	/**
	 * 距今多久：刚刚 / N分钟前 / N小时前 / N天前，超过30天显示日期
	 * @param unixSeconds 秒
	 * @return 非数字时原样返回
	 */
	public String diff(String unixSeconds) {
		long t;
		try {
			t = Long.parseLong(unixSeconds.trim());
		} catch (Exception e) {
			return unixSeconds == null ? "" : unixSeconds;
		}
		long s = System.currentTimeMillis() / 1000 - t;
		if (s < 60) {
			return "刚刚";
		} else if (s < 3600) {
			return s / 60 + "分钟前";
		} else if (s < 86400) {
			return s / 3600 + "小时前";
		} else if (s < 86400 * 30) {
			return s / 86400 + "天前";
		}
		return long2str(t);
	}

	/**
	 * 秒时间戳转字符串
	 * @param unixSeconds
	 * @return 非数字时原样返回
	 */
	public String long2str(String unixSeconds) {
		try {
			return long2str(Long.parseLong(unixSeconds.trim()));
		} catch (Exception e) {
			return unixSeconds == null ? "" : unixSeconds;
		}
	}

	/**
	 * 秒时间戳转字符串
	 * @param unixSeconds
	 * @return
	 */
	public String long2str(long unixSeconds) {
		return mFormat.format(new Date(unixSeconds * 1000));
	}

	/**
	 * 字符串转日期
	 * @param s
	 * @return 格式错误返回 null
	 */
	public Date str2date(String s) {
		try {
			return mFormat.parse(s);
		} catch (ParseException e) {
			return null;
		}
	}
}
