/*
 * Shows the signed-in user's appointments as a paged list, either unfinished or finished according
 * to the "reserve" intent extra read in onCreate. getWaitReserve or getOverReserve calls the web
 * service on a worker thread with the user's ID as JSON and passes the raw reply to mHandler.
 * mHandler parses it on the main thread into MakeInfo objects cached in waitList or overList. Only
 * a growing window of those records reaches the adapter: the first start × 5 are shown, onLoadMore
 * widens the window by five and onRefresh goes back to the first five. Neither gesture calls the
 * server again; both rebuild from the cached list after a two-second delay.
 */
package com.belvovio.venue;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvovio.adapter.MyReserveAdapter;
import com.belvovio.application.VenuesApp;
import com.belvovio.entity.MakeInfo;
import com.belvovio.listener.GobackListener;
import com.belvovio.util.L;
import com.belvovio.util.ProgressUtils;
import com.belvovio.util.Tool;
import com.belvovio.util.UtilScreen;
import com.belvovio.util.WebServiceUtils;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的预约页面
 */
public class MyReserveActivity extends Activity implements XListView.IXListViewListener {
	@ViewInject(id = R.id.title)
	private TextView title; // 页面标题
	@ViewInject(id = R.id.back_arrow)
	private ImageView back_arrow; // 返回箭头
	@ViewInject(id = R.id.listView)
	private XListView listView; // 列表视图
	@ViewInject(id = R.id.no_reserve)
	private TextView noReserve; // 无数据时显示的文本

	/**
	 * Holds "waitReserve" or "overReserve"; onRefresh and onLoadMore treat any value other than
	 * "waitReserve" as the finished list.
	 */
	private String reserve; // 区分待完成预约，已完成预约
	private JSONArray json; // JSONArray数组
	private JSONObject json1; // JSONObject对象
	private VenuesApp app; // Application对象
	private Context context; // 上下文
	private Handler xHandler; // 异步加载handler对象
	/**
	 * Cached full results of the last fetch; paging only slices these lists.
	 */
	private List<MakeInfo> waitList = new ArrayList<MakeInfo>(); // 待完成预约信息
	private List<MakeInfo> overList = new ArrayList<MakeInfo>(); // 已完成预约信息
	/**
	 * The slice currently given to the adapter; getListAll may return the source list itself
	 * rather than a new list.
	 */
	private List<MakeInfo> listall = new ArrayList<MakeInfo>(); // 用于异步加载的预约信息列表
	private MakeInfo make = null; // 预约信息实体类
	/**
	 * Message codes carried in Message.what from the worker threads to mHandler; they only need to
	 * differ from each other.
	 */
	private final int WAIT_RESERVE = 1 << 12; // 待完成预约
	private final int OVER_RESERVE = (1 << 12) + 1; // 已完成预约
	private final int FAILURE = (1 << 12) + 2; // 连接失败
	/**
	 * Page counter for the visible window: the list shows start × 5 records, so 1 means five and 2
	 * means ten.
	 */
	private int start = 1; // 异步加载起始条数

	/**
	 * Left empty, so requests made on this activity to change the screen orientation have no
	 * effect.
	 */
	@Override
	public void setRequestedOrientation(int requestedOrientation) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置状态条背景色
		UtilScreen.setStatusBar(this);
		UtilScreen.initSystemBar(this);
		setContentView(R.layout.layout_my_reserve);
		FinalActivity.initInjectedView(this);
		// 将 Activity 加入 Activity 管理器中
		if (!VenuesApp.getInstance().containsName("MyReserveActivity")) {
			// Registers this screen with the application under its class name, only when that name
			// is not already present.
			VenuesApp.getInstance().putActivity("MyReserveActivity", this);
		}
		context = this;
		app = (VenuesApp) getApplicationContext();
		// 设置可上拉加载
		listView.setPullLoadEnable(true);
		// 设置使用上面所实现的IXListViewListener接口
		listView.setXListViewListener(this);
		// 创建handler对象
		xHandler = new Handler();

		// 设置返回箭头点击事件
		GobackListener goback = new GobackListener(this);
		back_arrow.setOnClickListener(goback);
		reserve = getIntent().getStringExtra("reserve");
		// When the extra is neither value, no title is set and no fetch starts.
		if (reserve.equals("waitReserve")) {
			title.setText(R.string.wait_complete_reserve);
			getWaitReserve();
		} else if (reserve.equals("overReserve")) {
			title.setText(R.string.over_complete_reserve);
			getOverReserve();
		}
	}

	/**
	 * 停止刷新和加载，并设置刷新时间
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}

	/**
	 * 获取已完成预约
	 */
	private void getOverReserve() {
		// The dialog is shown on the calling thread and cancelled in the worker's finally block,
		// so it closes whether the call succeeds, returns nothing or throws.
		ProgressUtils.showProgressDialog(context, "数据加载中...");
		new Thread() {
			public void run() {
				// 以Json的方式传递参数
				JSONObject json = new JSONObject();
				try {
					// Without user info no request is made and no message is sent, so the list
					// stays empty and only the dialog closes.
					if (app.getUserInfo() != null) {
						json.put("UserID", app.getUserInfo().getUserID());
						String result = WebServiceUtils.callWebService("str",
								json.toString(),
								"U_GetAppointmentByFinished",
								"U_GetAppointmentByFinishedResult");
						System.out.println(result);
						// An empty reply counts as a connection failure; any other reply goes to
						// mHandler for parsing, even one that is not valid JSON.
						if (Tool.isEmpty(result)) {
							mHandler.sendEmptyMessage(FAILURE);
						} else {
							Message msg = mHandler.obtainMessage();
							msg.what = OVER_RESERVE;
							msg.obj = result;
							mHandler.sendMessage(msg);
						}
					}
				} catch (JSONException e) {
					L.i("错误信息：" + e.getMessage());
				} finally {
					ProgressUtils.cancelProgressDialog();
				}
			};
		}.start();
	}

	/**
	 * 获取待完成预约
	 */
	private void getWaitReserve() {
		ProgressUtils.showProgressDialog(context, "数据加载中...");
		new Thread() {
			public void run() {
				// 以Json的方式传递参数
				JSONObject json = new JSONObject();
				try {
					if (app.getUserInfo() != null) {
						json.put("UserID", app.getUserInfo().getUserID());
						// Same flow as getOverReserve, but against the unfinished-appointments
						// service and tagged WAIT_RESERVE.
						String result = WebServiceUtils.callWebService("str",
								json.toString(),
								"U_GetAppointmentByUnFinished",
								"U_GetAppointmentByUnFinishedResult");
						if (Tool.isEmpty(result)) {
							mHandler.sendEmptyMessage(FAILURE);
						} else {
							Message msg = mHandler.obtainMessage();
							msg.what = WAIT_RESERVE;
							msg.obj = result;
							mHandler.sendMessage(msg);
						}
					}
				} catch (JSONException e) {
					L.i("错误信息：" + e.getMessage());
				} finally {
					ProgressUtils.cancelProgressDialog();
				}
			};
		}.start();
	}

	/**
	 * 对异步加载到的消息进行处理
	 */
	private Handler mHandler = new Handler() {
		// mHandler is built while the activity is constructed, so this method runs on the main
		// thread and can update the views that the worker threads do not touch.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WAIT_RESERVE:
				String wait_result = (String) msg.obj;
				System.out.println(wait_result);
				// Clearing first keeps a second delivery from appending duplicates to the cache.
				if (!Tool.isEmpty(waitList)) {
					waitList.clear();
				}
				try {
					json = new JSONArray(wait_result);
					if (json.length() > 0) {
						for (int i = 0; i < json.length(); i++) {
							json1 = json.getJSONObject(i);
							make = new MakeInfo();
							// 设置预约信息实体类属性
							make.setMakeInfoID(json1.getInt("MakeInfoID"));
							make.setVenuesID(json1.getInt("VenuesID"));
							make.setProductID(json1.getInt("ProductID"));
							make.setVenuesName(json1.getString("VenuesName"));
							make.setProjectName(json1.getString("ProjectName"));
							make.setState(json1.getString("State"));
							make.setCreateTime(Tool.formatTime(json1
									.getString("CreateTime")));
							make.setUserID(json1.getInt("UserID"));
							// getString throws when Price is absent, which ends in the catch
							// below; a present but empty value gives a price of 0.0.
							if (!Tool.isEmpty(json1.getString("Price"))) {
								make.setPrice(json1.getDouble("Price"));
							} else {
								make.setPrice(0.0);
							}
							make.setMakeTime(Tool.formatTime(json1
									.getString("MakeTime")));
							waitList.add(make);
						}
						// start is still 1 here, so the first display holds five records. If fewer
						// arrived, all of them are shown along with the last-item message.
						listall = getListAll(waitList, start);
						// 设置适配器
						listView.setAdapter(new MyReserveAdapter(context,
								listall));
						listView.setVisibility(View.VISIBLE);
					} else {
						// An empty array sets no adapter and shows the no-data text instead.
						noReserve.setVisibility(View.VISIBLE);
						noReserve.setText(R.string.not_wait_reserve);
					}
				} catch (JSONException e) {
					// A malformed record stops the loop. Records parsed before it stay in
					// waitList, but no adapter is set; the user is told.
					L.i("错误信息：" + e.getMessage());
					L.showMessage1(context, "获取数据失败");
				}
				break;
			case OVER_RESERVE:
				String over_result = (String) msg.obj;
				System.out.println(over_result);
				if (!Tool.isEmpty(overList)) {
					overList.clear();
				}
				try {
					json = new JSONArray(over_result);
					if (json.length() > 0) {
						for (int i = 0; i < json.length(); i++) {
							json1 = json.getJSONObject(i);
							make = new MakeInfo();
							// 设置预约信息实体类属性
							make.setMakeInfoID(json1.getInt("MakeInfoID"));
							make.setVenuesID(json1.getInt("VenuesID"));
							make.setProductID(json1.getInt("ProductID"));
							make.setVenuesName(json1.getString("VenuesName"));
							make.setProjectName(json1.getString("ProjectName"));
							make.setState(json1.getString("State"));
							make.setCreateTime(Tool.formatTime(json1
									.getString("CreateTime")));
							make.setUserID(json1.getInt("UserID"));
							// optString does not throw when Price is absent, unlike the getString
							// used for the unfinished list.
							if (!Tool.isEmpty(json1.optString("Price"))) {
								make.setPrice(json1.getDouble("Price"));
							} else {
								make.setPrice(0.0);
							}
							make.setMakeTime(Tool.formatTime(json1
									.getString("MakeTime")));
							overList.add(make);
						}
						listall = getListAll(overList, start);
						// 设置适配器
						listView.setAdapter(new MyReserveAdapter(context,
								listall));
						listView.setVisibility(View.VISIBLE);
					} else {
						noReserve.setVisibility(View.VISIBLE);
						noReserve.setText(R.string.not_over_reserve);
					}
				} catch (JSONException e) {
					L.i("错误信息：" + e.getMessage());
					L.showMessage1(context, "获取数据失败");
				}
				break;
			// 连接失败
			case FAILURE:
				L.showMessage1(context, "连接失败,请检查网络");
				break;
			}
		};
	};

	@Override
	public void onRefresh() {
		// The delay only paces the pull gesture; the data comes from the cached list.
		xHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 异步加载起始条数
				start = 1;
				// Resets the window to the first five records of whichever list this screen shows.
				if (reserve.equals("waitReserve")) {
					listall = getList(waitList);
				} else {
					listall = getList(overList);
				}
				MyReserveAdapter adapter = new MyReserveAdapter(context, listall);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		xHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 异步加载起始条数
				start++;
				// With 12 cached records, start 2 shows 10. Start 3 would need 15, so the whole
				// list is shown with the last-item message, and each further pull keeps showing
				// the full list.
				if (reserve.equals("waitReserve")) {
					listall = getListAll(waitList, start);
				} else {
					listall = getListAll(overList, start);
				}
				Log.i("count", start + "");
				MyReserveAdapter adapter = new MyReserveAdapter(context, listall);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				// Scrolls to the last row so the newly added records come into view.
				listView.smoothScrollToPosition(listView.getCount() - 1);
				onLoad();
			}
		}, 2000);
	}
	
	/**
	 * 对所有获取到的信息进行分隔
	 */
	private List<MakeInfo> getList(List<MakeInfo> list) {
		List<MakeInfo> listll = new ArrayList<MakeInfo>();
		int count;
		// Caps the copy at five: 3 records give 3, and 12 give the first 5.
		if (list.size() < 5) {
			count = list.size();
		} else {
			count = 5;
		}
		for (int i = 0; i < count; i++) {
			listll.add(list.get(i));
		}
		return listll;
	}
	
	/**
	 * 对所有获取到的信息进行分隔
	 */
	private List<MakeInfo> getListAll(List<MakeInfo> list, int start) {
		List<MakeInfo> listll = new ArrayList<MakeInfo>();
		// The window is start × 5 records when the list has that many. Otherwise the user is told
		// no more remain, and the full list itself is returned, not a copy.
		if (list.size() >= (start * 5)) {
			for (int i = 0; i < (start * 5); i++) {
				listll.add(list.get(i));
			}
		} else {
			L.showMessage1(this, "已经是最后一条");
			listll = list;
		}
		return listll;
	}

}
