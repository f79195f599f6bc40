/*
 * Keeps at most one modal progress dialog for the whole app, held in a static field that both
 * methods guard with the class lock.
 */
package com.belvovio.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 全局共用的加载进度框
 */
public class ProgressUtils {

	private static ProgressDialog dialog;

	public static synchronized void showProgressDialog(Context context, String msg) {
		// Closes any earlier dialog first so it is not left on screen with no reference to dismiss
		// it.
		cancelProgressDialog();
		dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		// Back cannot close it, so it stays up until cancelProgressDialog is called.
		dialog.setCancelable(false);
		dialog.show();
	}

	public static void showProgressDialog(Context context) {
		showProgressDialog(context, "请稍候...");
	}

	/** 可在任意线程调用；没有进度框时什么也不做 */
	public static synchronized void cancelProgressDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
