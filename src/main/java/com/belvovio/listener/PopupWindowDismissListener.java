/*
 * When the popup is dismissed, passes the activity and the alpha fixed at construction to
 * Tool.setWindowAlpha.
 */
package com.belvovio.listener;

import android.app.Activity;
import android.widget.PopupWindow;

import com.belvovio.util.Tool;

/**
 * 弹出菜单背景透明度监听事件
 *
 */
public class PopupWindowDismissListener implements PopupWindow.OnDismissListener{
	private Activity activity;
	private float alpha;
	public PopupWindowDismissListener(Activity activity,float alpha){
		this.activity=activity;
		this.alpha=alpha;
	}
	@Override
	public void onDismiss() {
		Tool.setWindowAlpha(activity, alpha);				
	}
}
