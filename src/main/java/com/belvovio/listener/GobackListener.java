/*
 * A click ends the activity passed in by calling finish() on it.
 */
package com.belvovio.listener;

import android.app.Activity;
import android.view.View;

/**
 * 返回上页
 *
 */
public class GobackListener implements View.OnClickListener {
	private Activity activity;
	public GobackListener(Activity activity){
		this.activity=activity;
	}
	@Override
	public void onClick(View v) {
		activity.finish();
	}

}
