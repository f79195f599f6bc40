// 替身：XListView（me.maxwin.view）。点击头部刷新、点击底部加载更多，不做拖动效果；头尾视图用代码创建。
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView {

	private static final String HINT_NORMAL = "下拉刷新";
	private static final String HINT_REFRESHING = "正在刷新...";
	private static final String FOOTER_NORMAL = "查看更多";
	private static final String FOOTER_LOADING = "正在加载...";

	private IXListViewListener mListener;
	private LinearLayout mHeader;
	private TextView mHeaderHint; // 刷新提示
	private TextView mHeaderTime; // 上次刷新时间
	private TextView mFooter; // 加载更多
	private boolean mFooterAdded;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mHeader = new LinearLayout(context);
		mHeader.setOrientation(LinearLayout.VERTICAL);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setPadding(0, 20, 0, 20);
		mHeaderHint = new TextView(context);
		mHeaderHint.setText(HINT_NORMAL);
		mHeaderTime = new TextView(context);
		mHeader.addView(mHeaderHint);
		mHeader.addView(mHeaderTime);
		// Here a refresh starts when the header is tapped; the public XListView starts it when the
		// list is pulled down and gives its header no click listener.
		mHeader.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mHeaderHint.setText(HINT_REFRESHING);
				if (mListener != null) {
					mListener.onRefresh();
				}
			}
		});
		addHeaderView(mHeader);

		mFooter = new TextView(context);
		mFooter.setText(FOOTER_NORMAL);
		mFooter.setGravity(Gravity.CENTER);
		mFooter.setPadding(0, 20, 0, 20);
		mFooter.setVisibility(View.GONE);
		mFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mFooter.setText(FOOTER_LOADING);
				if (mListener != null) {
					mListener.onLoadMore();
				}
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部视图只加一次，且要在 super.setAdapter 之前
		if (!mFooterAdded) {
			addFooterView(mFooter);
			mFooterAdded = true;
		}
		super.setAdapter(adapter);
	}

	public void setPullLoadEnable(boolean enable) {
		mFooter.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void stopRefresh() {
		mHeaderHint.setText(HINT_NORMAL);
	}

	public void stopLoadMore() {
		mFooter.setText(FOOTER_NORMAL);
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
