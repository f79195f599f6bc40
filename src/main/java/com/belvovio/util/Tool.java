/*
 * Static helpers for checking strings and lists, validating phone and email formats, comparing and
 * trimming time strings, reading the version name, setting window alpha and cutting a path at its
 * first slash.
 */
package com.belvovio.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.WindowManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 常用工具方法
 */
public class Tool {

	/** 为 null、空串或只有空白 */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** 为 null 或没有元素 */
	public static boolean isEmpty(List<?> list) {
		return list == null || list.isEmpty();
	}

	/** 11位、以1开头的手机号码 */
	public static boolean isMobile(String phone) {
		// The whole string must match: a 1 followed by exactly ten digits, so 11 characters in
		// total; spaces or a leading plus sign fail.
		return phone != null && phone.matches("1\\d{10}");
	}

	/** 邮箱格式校验 */
	public static boolean checkEmail(String email) {
		return email != null && email.matches("[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");
	}

	/**
	 * 比较两个 "yyyy-MM-dd HH:mm" 时间
	 * @return a 早于 b 为负数，相同为0，晚于为正数
	 */
	public static int compareTime(String a, String b) {
		// A new formatter is created on each call because SimpleDateFormat keeps mutable state and
		// cannot be shared between threads.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			return sdf.parse(a).compareTo(sdf.parse(b));
		} catch (ParseException e) {
			// If either string fails to parse, they are compared as text; for zero-padded strings
			// in the same format this gives the same order.
			return a.compareTo(b);
		}
	}

	/**
	 * 服务端时间 "yyyy-MM-ddTHH:mm:ss" 转为 "yyyy-MM-dd HH:mm"
	 */
	public static String formatTime(String time) {
		if (time == null || time.length() < 16) {
			return time;
		}
		// Every 'T' becomes a space and the first 16 characters are kept, which drops the seconds;
		// a string shorter than 16 characters is returned unchanged.
		return time.replace('T', ' ').substring(0, 16);
	}

	/** 当前版本名称 */
	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An empty string means the package name could not be found.
			return "";
		}
	}

	/** 设置窗口透明度 */
	public static void setWindowAlpha(Activity activity, float alpha) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = alpha;
		activity.getWindow().setAttributes(lp);
	}

	/** 没有对象（为 null）时返回 true */
	public static boolean isNull(Object obj) {
		return obj == null;
	}

	/** 从第一个 "/" 起的部分，如 "~/upload/a.jpg" 得 "/upload/a.jpg" */
	public static String subString(String path) {
		int i = path.indexOf('/');
		// A path with no '/' is returned unchanged.
		return i >= 0 ? path.substring(i) : path;
	}
}
