/*
 * Supplies a ListView with one row per string in the array it is given. Each row is a single
 * TextView inflated from a layout, or the recycled row the list passes back, so the count, item
 * and text all come from the same array index.
 */
package com.belvovio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvovio.venue.R;

/**
 * 运动项目名称列表
 */
public class ProjectInfoAdapter extends BaseAdapter {
	private String[] projectNames;
	private LayoutInflater mInflater;

	public ProjectInfoAdapter(Context context, String[] projectNames) {
		this.projectNames = projectNames;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return projectNames.length;
	}

	@Override
	public Object getItem(int position) {
		return projectNames[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 行布局的根就是 TextView
		TextView tv = (TextView) convertView;
		if (tv == null) {
			// Passing parent with false takes the row's layout params from the parent without
			// attaching it, since the list attaches the returned row itself.
			tv = (TextView) mInflater.inflate(R.layout.layout_projectinfo_item, parent, false);
		}
		tv.setText(projectNames[position]);
		return tv;
	}
}
