/*
 * Small UI and log helpers: info logging under one tag, short and long toasts, and a dialog built
 * from a caller-supplied layout. The dialog sets the hint text, makes OK dismiss it and then run
 * the optional callback, and wires the cancel button only when one is requested and present.
 */
package com.belvovio.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belvovio.venue.R;

/**
 * 日志、提示信息与提示对话框
 */
public class L {

	private static final String TAG = "Venue";

	/** 对话框确定按钮的回调 */
	public interface IDialogClick {
		void btnOkListener();
	}

	public static void i(String msg) {
		// With a String argument, valueOf turns a null message into "null" rather than passing
		// null to Log.
		Log.i(TAG, String.valueOf(msg));
	}

	/** 短时间提示 */
	public static void showMessage(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/** 长时间提示 */
	public static void showMessage1(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * 显示提示对话框
	 * @param layout 对话框布局（含 tvHint、btnOK，两个按钮时还有 btnCancel）
	 * @param content 提示内容
	 * @param twoButtons 是否有取消按钮
	 * @param click 点击确定后的操作
	 */
	public static void showDialog(int layout, Context context, String content, boolean twoButtons, final IDialogClick click) {
		View view = LayoutInflater.from(context).inflate(layout, null);
		final Dialog dialog = new AlertDialog.Builder(context).create();
		// The dialog is shown before its window content is replaced, because AlertDialog installs
		// its own content when shown and would overwrite a view set earlier.
		dialog.show();
		dialog.getWindow().setContentView(view);
		((TextView) view.findViewById(R.id.tvHint)).setText(content);
		view.findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the callback runs, so the callback may open
				// another dialog without this one on top of it.
				dialog.dismiss();
				if (click != null) {
					click.btnOkListener();
				}
			}
		});
		View btnCancel = view.findViewById(R.id.btnCancel);
		// When twoButtons is false, a cancel button that exists in the layout still shows but does
		// nothing when tapped.
		if (twoButtons && btnCancel != null) {
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
	}
}
