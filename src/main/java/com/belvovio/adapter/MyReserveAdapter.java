/*
 * Shows the user's reservations as a list, one row for each MakeInfo. getView fills a recycled or
 * new row with the venue name and labelled project, price, status, creation time and booking time.
 */
package com.belvovio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvovio.entity.MakeInfo;
import com.belvovio.venue.R;

import java.util.List;

public class MyReserveAdapter extends BaseAdapter{
	private Context context;
	private List<MakeInfo> list;
	private LayoutInflater mInflater;

	/**
	 * The list is held by reference, not copied. Later changes to it appear after the adapter is
	 * told the data changed.
	 */
	public MyReserveAdapter(Context context,List<MakeInfo> list) {
		this.context = context;
		this.list = list;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The size is never negative, so this is the plain list size. An empty list gives no rows,
		// and a null list fails here.
		return list.size()>0?list.size():0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// New rows are inflated without a parent. The ViewHolder stored in the tag lets a recycled
		// row skip the findViewById lookups.
		if (convertView==null) {
			vh = new ViewHolder();
			convertView = mInflater.inflate(R.layout.layout_reserve_item, null);
			vh.venuesName = (TextView) convertView.findViewById(R.id.venuesName);
			vh.projectName = (TextView) convertView.findViewById(R.id.projectName);
			vh.price = (TextView) convertView.findViewById(R.id.reservePrice);
			vh.state = (TextView) convertView.findViewById(R.id.state);
			vh.createTime = (TextView) convertView.findViewById(R.id.createTime);
			vh.makeTime = (TextView) convertView.findViewById(R.id.makeTime);
			convertView.setTag(vh);
		} else {
			vh=(ViewHolder) convertView.getTag();
		}
		vh.venuesName.setText(list.get(position).getVenuesName());
		// Each value is joined to a fixed prefix by string concatenation, so a null field shows as
		// the text null.
		vh.projectName.setText("运动项目名称："+list.get(position).getProjectName());
		vh.price.setText("预约金额："+list.get(position).getPrice());
		vh.state.setText("预约状态："+list.get(position).getState());
		vh.createTime.setText("创建时间："+list.get(position).getCreateTime());
		vh.makeTime.setText("预约时间："+list.get(position).getMakeTime());
		
		return convertView;
	}
	public class ViewHolder{
		private TextView venuesName;
		private TextView projectName;
		private TextView price;
		private TextView state;
		private TextView createTime;
		private TextView makeTime;
	}
}
