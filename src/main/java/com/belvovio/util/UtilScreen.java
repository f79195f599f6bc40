/*
 * Sets the status bar to the app's orange on API 21 and later, and copies the display size and
 * density into static Constants fields.
 */
package com.belvovio.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏与屏幕尺寸
 */
public class UtilScreen {

	/** 让窗口自己绘制状态栏背景（API 21 起） */
	public static void setStatusBar(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = activity.getWindow();
			// The translucent flag has to be cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS added,
			// otherwise setStatusBarColor has no visible effect.
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		}
	}

	/** 状态栏颜色设为应用的橙色 */
	public static void initSystemBar(Activity activity) {
		// Below API 21, both status bar methods do nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			activity.getWindow().setStatusBarColor(Color.parseColor("#FF7700"));
		}
	}

	/** 读取屏幕尺寸存入 Constants */
	public static void getDisPlayMetrics(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		// getMetrics reports the display area available to the app, which can leave out system
		// decorations such as a navigation bar.
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		Constants.displayWidth = dm.widthPixels;
		Constants.displayHeight = dm.heightPixels;
		Constants.density = dm.density;
		Constants.densityDpi = dm.densityDpi;
	}
}
