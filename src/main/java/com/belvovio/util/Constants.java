package com.belvovio.util;

/**
 * 常量配置类
 *
 */
public class Constants {
	/**
	 * 屏幕宽度
	 */
	public static int displayWidth;
	
	/**
	 * 屏幕高度
	 */
	public static int displayHeight;
	
	/**
	 * 分辨率分辨率
	 */
	public static float density;
	
	/**
	 * 屏幕dpi
	 */
	public static int densityDpi;
}
