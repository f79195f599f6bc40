/*
 * Shows a list of venues and lets the user pick up to three online ones to book. Picks are written
 * straight into the owning ChooseVenueFragment's count and venuesId fields. getView fills each
 * recycled row from the VenuesInfo list and restores its checkbox from selectArray. It then
 * attaches a new OnCheckedChangeListenerImpl bound to that row's position. The listener updates
 * the fragment's counter, its id list and selectArray together, so all three stay consistent only
 * when check changes go through it.
 */
package com.belvovio.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvovio.application.VenuesApp;
import com.belvovio.entity.VenuesInfo;
import com.belvovio.fragment.ChooseVenueFragment;
import com.belvovio.util.Global;
import com.belvovio.util.L;
import com.belvovio.util.Tool;
import com.belvovio.venue.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ChooseVenueAdapter extends BaseAdapter{
	private ChooseVenueFragment fragment ;
	private Context context;
	private List<VenuesInfo> list;
	private LayoutInflater mInflater;
	/**
	 * Checked state keyed by list position. The listener writes it only when a change is accepted,
	 * and getView reads it back so a recycled row shows its own position's state.
	 */
	private SparseBooleanArray selectArray = new SparseBooleanArray();

	public ChooseVenueAdapter(ChooseVenueFragment fragment,List<VenuesInfo> list) {
		this.fragment = fragment;
		// The fragment must already be attached, because its activity supplies the inflater,
		// resources and strings used later.
		this.context = fragment.getActivity();
		this.list = list;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size() > 0 ? list.size() : 0;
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
		if(convertView==null){
			convertView = mInflater.inflate(R.layout.layout_venue_items, null);
			vh=new ViewHolder();
			vh.venuesImager = (ImageView) convertView.findViewById(R.id.venuesImager);
			vh.orderConut = (TextView) convertView.findViewById(R.id.orderCount);
			vh.venuesName = (TextView) convertView.findViewById(R.id.venuesName);
			vh.address = (TextView) convertView.findViewById(R.id.address);
			vh.reservePhone = (TextView) convertView.findViewById(R.id.reservePhone);
			vh.rideRoute = (TextView) convertView.findViewById(R.id.rideRoute);
			vh.cb = (CheckBox) convertView.findViewById(R.id.cb);
			vh.downOnline = (TextView) convertView.findViewById(R.id.downOnline);
			convertView.setTag(vh);
		}else{
			vh=(ViewHolder) convertView.getTag();
		}
		if(Tool.isEmpty(list.get(position).getVenuesImager())){
			vh.venuesImager.setImageDrawable(context.getResources().getDrawable(R.drawable.img01));
		}else{
			// The image address is Global.SERVICEADD followed by the venue's stored image path.
			ImageLoader.getInstance().displayImage(Global.SERVICEADD+list.get(position).getVenuesImager(), vh.venuesImager,VenuesApp.options1);
		}
		
		vh.venuesName.setText(list.get(position).getVenuesName());
		vh.orderConut.setText("订单数："+list.get(position).getOrderCount()+"单");
		vh.address.setText(String.format(context.getString(R.string.address),list.get(position).getAddress()));
		vh.reservePhone.setText(String.format(context.getString(R.string.phone),list.get(position).getReservePhone()));
		vh.rideRoute.setText(String.format(context.getString(R.string.route),list.get(position).getRideRoute()));
		// The old listener must come off first. A recycled view still carries the listener of
		// another position, and setChecked would otherwise fire it and change the fragment's count
		// for the wrong venue.
		vh.cb.setOnCheckedChangeListener(null);
		// Positions never recorded in selectArray show as unchecked.
		vh.cb.setChecked(selectArray.indexOfKey(position) >= 0 ? selectArray.get(position) : false);
		// Only online venues get a working checkbox. Offline ones hide it and show the down_online
		// text instead, so they cannot be selected.
		if(list.get(position).isOnline()){
			vh.cb.setVisibility(View.VISIBLE);
			vh.downOnline.setVisibility(View.GONE);
			vh.cb.setButtonDrawable(R.drawable.checkbox_style);
			vh.cb.setOnCheckedChangeListener(new OnCheckedChangeListenerImpl(vh,position,list));
		}else if(!list.get(position).isOnline()){
			vh.cb.setVisibility(View.GONE);
			vh.downOnline.setVisibility(View.VISIBLE);
			vh.downOnline.setText(R.string.down_online);
		}
		return convertView;
	}
	public class ViewHolder{
		private TextView venuesName;
		private ImageView venuesImager;
		private TextView address;
		private TextView reservePhone;
		private TextView orderConut;
		private TextView rideRoute;
		private CheckBox cb;
		private TextView downOnline;
	}
	
	/**
	 * Each instance is bound to one row position and the holder of the view showing it. It also
	 * reads and writes the enclosing adapter's selectArray and the fragment's selection fields.
	 */
	class OnCheckedChangeListenerImpl implements CompoundButton.OnCheckedChangeListener{
		ViewHolder holder ;
		int position;
		List<VenuesInfo> list;
		public OnCheckedChangeListenerImpl(ViewHolder holder,int position,List<VenuesInfo> list) {
			this.holder = holder;
			this.position = position;
			this.list = list;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The counter and id list change before the limit check, so a fourth pick briefly
			// makes count 4 with four ids.
			if(isChecked){
				fragment.count++;
				fragment.venuesId.add(list.get(position).getVenuesID());
			}else{
				fragment.count--;
				for(int i=0;i<fragment.venuesId.size();i++){
					if(fragment.venuesId.get(i)==list.get(position).getVenuesID()){
						fragment.venuesId.remove(i);
					}
				}
			}
			// At most 3 venues may be selected at once
			if(fragment.count>3){
				// Example: with 3 picked, a fourth check raises count to 4. It is set back to 3,
				// the box is unchecked, and the new id is removed again.
				fragment.count = fragment.count > 3 ? 3 : fragment.count;
				// The listener is detached while unchecking, so the rejected box does not re-enter
				// this method and decrement the count a second time.
				holder.cb.setOnCheckedChangeListener(null);
				holder.cb.setChecked(false);
				holder.cb.setOnCheckedChangeListener(this);
				for(int i=0;i<fragment.venuesId.size();i++){
					if(fragment.venuesId.get(i)==list.get(position).getVenuesID()){
						fragment.venuesId.remove(i);
					}
				}
				L.showMessage(context, "一次最多只能预约3个场馆");
			}else{
				// Unchecking at a count of 0 would give -1. The clamp keeps it at 0.
				fragment.count = fragment.count < 0 ? 0 :fragment.count;
				selectArray.put(position, isChecked);
			}
		}
		
	}

}
