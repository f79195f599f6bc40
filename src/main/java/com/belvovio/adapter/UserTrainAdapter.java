/*
 * Shows a list of training sessions, one row for each Train entry. Each row has an image and
 * labelled area, ext name, time and site texts. getView reuses recycled rows through a ViewHolder
 * kept in the view's tag.
 */
package com.belvovio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvovio.application.VenuesApp;
import com.belvovio.entity.Train;
import com.belvovio.util.Global;
import com.belvovio.util.Tool;
import com.belvovio.venue.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class UserTrainAdapter extends BaseAdapter{
	private Context context;
	private List<Train> list;
	private LayoutInflater mInflater;

	public UserTrainAdapter(Context context,List<Train> list) {
		this.context = context;
		this.list = list;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// This equals list.size(), so an empty list gives zero rows.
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
		// Lookups run only when a row is first inflated. Recycled rows take their views from the
		// tag.
		if(convertView==null){
			convertView = mInflater.inflate(R.layout.layout_user_train_items, null);
			vh=new ViewHolder();
			vh.trainImgUrl = (ImageView) convertView.findViewById(R.id.trainImgUrl);
			vh.trainName = (TextView) convertView.findViewById(R.id.trainName);
			vh.trainArea = (TextView) convertView.findViewById(R.id.trainArea);
			vh.extName = (TextView) convertView.findViewById(R.id.extName);
			vh.trainTime = (TextView) convertView.findViewById(R.id.trainTime);
			vh.site = (TextView) convertView.findViewById(R.id.site);
			convertView.setTag(vh);
		}else{
			vh=(ViewHolder) convertView.getTag();
		}
		// A row whose image path Tool.isEmpty reports as empty gets the img01 drawable. Setting an
		// image in both branches stops a recycled row from keeping the previous entry's picture.
		if(Tool.isEmpty(list.get(position).getImgUrl())){
			vh.trainImgUrl.setImageDrawable(context.getResources().getDrawable(R.drawable.img01));
		}else {
			// The full address is Global.SERVICEADD followed by the stored path. ImageLoader loads
			// it with the app-wide VenuesApp.options1 settings.
			ImageLoader.getInstance().displayImage(Global.SERVICEADD+list.get(position).getImgUrl(), vh.trainImgUrl, VenuesApp.options1);
		}
		vh.trainName.setText(list.get(position).getTrainName());
		// Labels come from string resources and are joined to the raw values, so a null field
		// shows as the text null after its label.
		vh.trainArea.setText(context.getString(R.string.train_area)+list.get(position).getTrainArea());
		vh.extName.setText(context.getString(R.string.ext_name)+list.get(position).getExtName());
		vh.trainTime.setText(context.getString(R.string.train_time)+list.get(position).getTrainTime());
		vh.site.setText(context.getString(R.string.train_site)+list.get(position).getSite());
		return convertView;
	}
	public class ViewHolder{
		private ImageView trainImgUrl;
		private TextView trainName;
		private TextView trainArea;
		private TextView extName;
		private TextView trainTime;
		private TextView site;
	}

}
