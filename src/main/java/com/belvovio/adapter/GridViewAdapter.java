/*
 * Builds a grid of sports, with one cell per entry of the images array. Each cell holds a square
 * icon and a name drawn in a font loaded from the app's assets.
 */
package com.belvovio.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvovio.util.Constants;
import com.belvovio.venue.R;

public class GridViewAdapter extends BaseAdapter{

	private Context context;
	private String[] sportsName;
	private int[] images;
	private LayoutInflater mInflater;

	public GridViewAdapter(Context context, String[] sportsName,int[] images) {
		this.context = context;
		this.sportsName = sportsName;
		this.images = images;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The cell count comes from images, so sportsName needs at least as many entries, or
		// getView fails at the last cells.
		return images.length;
	}

	@Override
	public Object getItem(int position) {
		// Cells carry no data object, so the position itself serves as the item.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView==null) {
			vh = new ViewHolder();
			convertView = mInflater.inflate(R.layout.layout_gridview_project_items, null);
			vh.sportImage = (ImageView) convertView.findViewById(R.id.sportImage);
			vh.sportName = (TextView) convertView.findViewById(R.id.sportName);
			convertView.setTag(vh);
		} else {
			vh=(ViewHolder) convertView.getTag();
		}
		// The icon is a square 16% of Constants.displayWidth wide. For example, 1080 px gives
		// 172.8, which the int cast truncates to 172 px.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)(Constants.displayWidth*0.16f),(int)(Constants.displayWidth*0.16f));
		vh.sportImage.setLayoutParams(params);
		vh.sportImage.setImageDrawable(context.getResources().getDrawable(images[position]));
		// The typeface is read from the asset file again on every bind, including for recycled
		// cells.
		Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/fangzhengkatong.ttf");
		vh.sportName.setTypeface(tf);
		vh.sportName.setText(sportsName[position]);
		return convertView;
	}
	public class ViewHolder{
		private ImageView sportImage;
		private TextView sportName;
	}
}
