/*
 * Resolves a named folder under the app cache, using the external cache only when asked to and
 * when storage is mounted, and the internal cache otherwise.
 */
package com.belvovio.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 缓存目录
 */
public class CacheUtils {

	/**
	 * 取得（必要时创建）缓存目录下的子目录
	 * @param preferExternal 优先使用外部存储的缓存目录
	 * @param name 子目录名
	 * @return 以分隔符结尾的目录路径
	 */
	public static String getCacheDirectory(Context context, boolean preferExternal, String name) {
		File base = null;
		if (preferExternal && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			base = context.getExternalCacheDir();
		}
		// getExternalCacheDir can return null even when storage is mounted, so this also covers
		// that case.
		if (base == null) {
			base = context.getCacheDir();
		}
		File dir = new File(base, name);
		// The result is ignored; mkdirs also returns false when the folder already exists.
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}
}
