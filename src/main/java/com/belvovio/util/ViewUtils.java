/*
 * Helpers for toggling focus on an input field and sizing a ListView to fit all of its rows.
 */
package com.belvovio.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 控件辅助方法
 */
public class ViewUtils {

	/** 设置输入框可否获得焦点，可以时让它获得焦点 */
	public static void setFocusable(EditText et, boolean focusable) {
		et.setFocusable(focusable);
		et.setFocusableInTouchMode(focusable);
		if (focusable) {
			et.requestFocus();
		}
	}

	/** 按所有行的高度设置 ListView 的高度（ListView 放在 ScrollView 中时用） */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int height = 0;
		// Each row is built fresh with no recycled view and measured with 0 specs, which means
		// UNSPECIFIED, so it reports its natural height.
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Example: three rows of 40 px with 1 px dividers give 120 + 1 × 2 = 122. An empty adapter
		// gives a height of 0, and max keeps the divider count from going negative.
		params.height = height + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		listView.setLayoutParams(params);
	}
}
