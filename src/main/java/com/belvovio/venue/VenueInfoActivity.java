/*
 * Shows one venue's details and its sports projects, and on a project tap opens a dialog listing
 * that project's time slots with prices. onCreate reads the venue id from the intent and, when it
 * is positive, starts two background threads that call web service methods for the venue record
 * and its project list. Each thread posts the raw JSON string to mHandler with a what code, and
 * the handler parses it on the main thread and binds views. Tapping a project stores proId,
 * inflates the dialog views into fields, and starts getProTime, whose reply the handler renders
 * into those same fields.
 */
package com.belvovio.venue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belvovio.adapter.ProjectInfoAdapter;
import com.belvovio.application.VenuesApp;
import com.belvovio.entity.ProTime;
import com.belvovio.entity.SportInfo;
import com.belvovio.entity.VenuesInfo;
import com.belvovio.listener.GobackListener;
import com.belvovio.util.Global;
import com.belvovio.util.L;
import com.belvovio.util.ProgressUtils;
import com.belvovio.util.Tool;
import com.belvovio.util.UtilScreen;
import com.belvovio.util.ViewUtils;
import com.belvovio.util.WebServiceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功        能：显示不同场馆信息
 */
public class VenueInfoActivity extends Activity {
	@ViewInject(id = R.id.title)
	private TextView title;
	@ViewInject(id = R.id.back_arrow)
	private ImageView back;
	@ViewInject(id = R.id.venue_detail_layout)
	private LinearLayout venueDetailLayout;
	@ViewInject(id = R.id.venue_name)
	private TextView venuesname;// 名字
	@ViewInject(id = R.id.venue_area)
	private TextView venue_area;
	@ViewInject(id = R.id.venue_address)
	private TextView venue_address;
	@ViewInject(id = R.id.reserve_telephone)
	private TextView reserve_telephone;
	@ViewInject(id = R.id.route)
	private TextView route;// 乘车路线
	@ViewInject(id = R.id.venue_facility)
	private TextView venue_facility;
	@ViewInject(id = R.id.venueImage)
	private ImageView venueImage;

	@ViewInject(id = R.id.projectInfo)
	private ListView projects;

	@ViewInject(id = R.id.scrollView)
	private ScrollView scrollView;

	/**
	 * Message codes shared by the worker threads and mHandler; they must stay distinct so each
	 * switch case only receives its own payload.
	 */
	private final int GET_VENUES = 0x111;
	private final int GET_SPORTS = 0x112;
	private final int GET_PROJECT_TIME = 0x113;
	private final int FAILURE = 0x114;

	private Context context;

	/**
	 * Holds the last parsed venue; it is assigned only in the GET_VENUES branch.
	 */
	private VenuesInfo v = null;
	/**
	 * 记录场馆Id
	 */
	private int venuesId;

	/**
	 * Sports in server order; sportListener reads it by the clicked row position, so it must stay
	 * aligned with projectNames given to the adapter.
	 */
	private List<SportInfo> list = new ArrayList<SportInfo>();
	/**
	 * Time slots for the project last tapped; cleared before each GET_PROJECT_TIME parse so a new
	 * dialog shows only its own slots.
	 */
	private List<ProTime> listtime = new ArrayList<ProTime>();

	/**
	 * Written on the main thread before getProTime starts its thread, which then reads it for the
	 * request body.
	 */
	private int proId;
	public String[] projectNames;

	/**
	 * Dialog views are reassigned on every project click, so the time-slot branch and the
	 * runOnUiThread block in getProTime update the dialog opened last.
	 */
	private Dialog dialog;
	private LinearLayout linearLayout;
	private ListView listView;
	private TextView noTime;

	/**
	 * Display strings for the slot list, one per ProTime, rebuilt in the GET_PROJECT_TIME branch.
	 */
	private String[] items;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UtilScreen.setStatusBar(this);
		UtilScreen.initSystemBar(this);
		setContentView(R.layout.layout_venueinfo);
		// Injection must follow setContentView so the @ViewInject fields resolve against
		// layout_venueinfo.
		FinalActivity.initInjectedView(this);
		if (!VenuesApp.getInstance().containsName("VenueInfoActivity")) {
			VenuesApp.getInstance().putActivity("VenueInfoActivity", this);
		}
		context = this;
		title.setText("场馆详情");
		GobackListener goback = new GobackListener(this);
		back.setOnClickListener(goback);	
		
		// A missing extra yields 0, which takes the else branch and finishes the activity; a
		// positive id such as 5 starts both requests, which run in parallel and may reply in
		// either order.
		venuesId = getIntent().getIntExtra("venueId", 0);
		if (venuesId > 0) {
			getVenuesInfoThread();
			getSports();
		} else {
			L.showMessage(context, "无场馆信息！");
			this.finish();
		}	
		scrollView.smoothScrollTo(0, 20);
		// 设置选择项目监听器
		projects.setOnItemClickListener(sportListener);
	}

	/**
	 * Overridden with an empty body, so any request to change orientation is ignored.
	 */
	@Override
	public void setRequestedOrientation(int requestedOrientation) {
		// 限定只能为竖屏
	}

	/**
	 * 开启线程获取场馆信息
	 */
	private void getVenuesInfoThread() {
		// The progress dialog is shown only for the venue request; the finally block cancels it
		// whether the call returns data, returns empty, or throws JSONException.
		ProgressUtils.showProgressDialog(context, "数据加载中...");
		// 开启线程获取场馆数据
		new Thread() {
			public void run() {
				try {
					JSONObject json = new JSONObject();
					json.put("VenuesID", venuesId);
					String result = WebServiceUtils.callWebService("str",
							json.toString(), "U_GetVenuesInfo",
							"U_GetVenuesInfoResult");
					// An empty response posts FAILURE with no payload; otherwise the raw JSON text
					// travels as msg.obj.
					if (Tool.isEmpty(result)) {
						mHandler.sendEmptyMessage(FAILURE);
					} else {
						Message msg = mHandler.obtainMessage();
						msg.what = GET_VENUES;
						msg.obj = result;
						mHandler.sendMessage(msg);
					}
				} catch (JSONException e) {
					L.i("错误信息：" + e.getMessage());
				} finally {
					ProgressUtils.cancelProgressDialog();
				}
			}
		}.start();
	}

	/**
	 * 绑定场馆信息
	 * 
	 * @param v
	 *            场馆对象
	 */
	private void bindVenuesInfo(VenuesInfo v) {
		venuesname.setText(v.getVenuesName());
		venue_area.setText(v.getVenuesArea());
		venue_address.setText(v.getAddress());
		reserve_telephone.setText(v.getReservePhone());
		route.setText(v.getRideRoute());
		venue_facility.setText(v.getInternalFacilities());
		// A non-empty image path is appended to the image server base (Global.SERVICEADD). An empty path falls back to
		// the bundled drawable.
		if (!Tool.isEmpty(v.getVenuesImager())) {
			ImageLoader
					.getInstance()
					.displayImage(
							Global.SERVICEADD + v.getVenuesImager(),
							venueImage,
							VenuesApp.options1);
		} else {
			venueImage.setImageDrawable(getResources().getDrawable(
					R.drawable.img01));
		}
		// The detail block becomes visible only after every field is bound. A parse error in the
		// handler leaves it hidden and shows a message.
		venueDetailLayout.setVisibility(View.VISIBLE);
	}

	// 更新场馆信息UI线程
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The Handler is created with the activity on the main thread, so every branch below
			// runs there and may touch views.
			switch (msg.what) {
			case GET_VENUES:
				try {
					String venueResult = (String) msg.obj;
					JSONArray json = new JSONArray(venueResult);
					// Only the first element of the array is used; an empty array shows a message
					// and leaves the detail block hidden.
					if (json.length() > 0) {
						JSONObject json1 = (JSONObject) json.get(0);
						v = new VenuesInfo();
						v.setVenuesID(json1.getInt("VenuesID"));
						v.setVenuesName(json1.getString("VenuesName"));
						v.setVenuesArea(json1.getString("VenuesArea"));
						v.setAddress(json1.getString("Address"));
						// VenuesEmail and VenuesImager are optional: optString gives an empty
						// string when a key is absent, so their setters are skipped; every other
						// key uses getString and a missing one throws into the catch.
						if (!Tool.isEmpty(json1.optString("VenuesEmail"))) {
							v.setVenuesEmail(json1.getString("VenuesEmail"));
						}
						v.setReservePhone(json1.getString("ReservePhone"));
						v.setRideRoute(json1.getString("RideRoute"));
						if (!Tool.isEmpty(json1.optString("VenuesImager"))) {
							v.setVenuesImager(json1.getString("VenuesImager"));
						}
						v.setInternalFacilities(json1
								.getString("InternalFacilities"));
						bindVenuesInfo(v);
					} else {
						L.showMessage1(context, "没有场馆信息！");
					}
				} catch (Exception e) {
					L.i("错误信息：" + e.getMessage());
					L.showMessage1(context, "获取场馆信息出错！");
				}
				break;
			case GET_SPORTS:
				try {
					String sportResult = (String) msg.obj;
					JSONArray json = new JSONArray(sportResult);
					if (json.length() > 0) {
						// projectNames is sized to the array and filled index by index alongside
						// list, so for three projects rows 0 to 2 of the adapter match list
						// entries 0 to 2.
						projectNames = new String[json.length()];
						for (int i = 0; i < json.length(); i++) {
							JSONObject json1 = (JSONObject) json.get(i);
							L.i(json1.toString());
							SportInfo sport = new SportInfo();
							sport.setProjectID(json1.getInt("ProjectID"));
							sport.setVenuesID(json1.getInt("VenuesID"));
							sport.setProjectName(json1
									.getString("ProjectName"));
							sport.setTimePrice(json1.getString("TimePrice"));
							sport.setCreater(json1.getInt("Creater"));
							sport.setCreateTime(json1.getString("CreateTime"));
							sport.setMakePrice(json1.getDouble("MakePrice"));
							sport.setWhetherMake(json1
									.getString("WhetherMake"));
							list.add(sport);

							projectNames[i] = json1.getString("ProjectName");
						}

						// 设置适配器
						ProjectInfoAdapter pad = new ProjectInfoAdapter(
								VenueInfoActivity.this, projectNames);// 加载适配器

						projects.setAdapter(pad);
						// 设置ListView的高度
						ViewUtils.setListViewHeightBasedOnChildren(projects);
					} else {
						L.showMessage1(context, "获取场馆信息出错！");
					}
				} catch (Exception e) {
					L.i("错误信息：" + e.getMessage());
					L.showMessage1(context, "获取场馆信息出错！");
				}

				break;

			case GET_PROJECT_TIME:
				String proTimeResult = (String) msg.obj;
				if (listtime.size() > 0) {
					listtime.clear();
				}
				try {
					JSONArray json = new JSONArray(proTimeResult);
					if (json.length() > 0) {
						for (int i = 0; i < json.length(); i++) {
							JSONObject json1 = (JSONObject) json.get(i);
							ProTime protime = new ProTime();
							protime.setProTimeID(json1.getInt("ProTimeID"));
							protime.setStartTime(json1.getString("StartTime"));
							protime.setEndTime(json1.getString("EndTime"));
							protime.setProID(json1.getInt("ProID"));
							protime.setPrice(json1.getDouble("Price"));
							listtime.add(protime);
						}

						// For a slot with start 08:00, end 09:00 and price 50, the item reads
						// 时段：08:00---09:00     价格：50.0元, since the price is a double.
						items = new String[listtime.size()];

						for (int i = 0; i < items.length; i++) {
							items[i] = "时段："
									+ listtime.get(i).getStartTime() + "---"
									+ listtime.get(i).getEndTime() + "     价格："
									+ listtime.get(i).getPrice() + "元";
						}
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(
								VenueInfoActivity.this, R.layout.dialog_item,
								items);
						// Fills the listView of the currently open dialog; an empty array shows
						// noTime instead.
						listView.setAdapter(adapter);
						// 显示ListView
						listView.setVisibility(View.VISIBLE);
					} else {
						noTime.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					L.i("错误信息：" + e.getMessage());
				}

				break;
			// Shared by all three requests, so the message does not say which one returned empty.
			case FAILURE:
				L.showMessage(context, "获取数据失败");
				break;
			default:

			}
		}
	};

	/** 项目选择的点击事件 */
	private AdapterView.OnItemClickListener sportListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The clicked position indexes list directly, relying on the adapter rows matching
			// list order.
			proId = list.get(position).getProjectID();

			RelativeLayout layout = (RelativeLayout) LayoutInflater.from(
					VenueInfoActivity.this)
					.inflate(R.layout.dialog_content, null);
			// jindu holds the loading indicator that getProTime hides once its thread finishes.
			linearLayout = (LinearLayout) layout.findViewById(R.id.jindu);
			listView = (ListView) layout.findViewById(R.id.listView);
			noTime = (TextView) layout.findViewById(R.id.no_time);
			// The request starts before the dialog is shown; the views it updates are already
			// assigned above, so an early reply still finds them.
			getProTime();
			dialog = new AlertDialog.Builder(VenueInfoActivity.this).create();
			// Not cancelable, so btnOK is the only way to close it.
			dialog.setCancelable(false);
			dialog.show();
			Window window = dialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			// An alpha of 0.8 makes the whole dialog window partly translucent.
			lp.alpha = 0.8f;
			window.setAttributes(lp);
			// The inflated layout replaces the AlertDialog's content after show() has been called.
			dialog.getWindow().setContentView(layout);
			// 实例化确认按钮，对其点击事件进行监听并处理
			Button btnOK = (Button) layout.findViewById(R.id.btnOK);
			btnOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
		}
	};

	/**
	 * 获取场馆活动项目的线程
	 */
	private void getSports() {
		new Thread() {
			@Override
			public void run() {
				// Any Exception is caught and only logged, so a failed call posts no message at
				// all.
				try {
					// 封装参数，调用WebService，获取场馆活动项目数据
					JSONObject json = new JSONObject();
					json.put("VenuesID", venuesId);
					String result = WebServiceUtils.callWebService("str",
							json.toString(), "V_GetSportByVenues",
							"V_GetSportByVenuesResult");
					if (Tool.isEmpty(result)) {
						mHandler.sendEmptyMessage(FAILURE);
					} else {
						Message msg = mHandler.obtainMessage();
						msg.what = GET_SPORTS;
						msg.obj = result;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					L.i("错误信息：" + e.getMessage());
				}
			}
		}.start();
	}

	private void getProTime() {
		new Thread() {
			@Override
			public void run() {
				try {
					// 封装参数，调用WebService，查看时间
					JSONObject json = new JSONObject();
					json.put("ProID", proId);
					String result = WebServiceUtils.callWebService("str",
							json.toString(), "V_GetProTimeByProID",
							"V_GetProTimeByProIDResult");
					if (Tool.isEmpty(result)) {
						mHandler.sendEmptyMessage(FAILURE);
					} else {
						Message msg = mHandler.obtainMessage();
						msg.what = GET_PROJECT_TIME;
						msg.obj = result;
						mHandler.sendMessage(msg);

					}
				} catch (Exception e) {
					L.i("错误信息：" + e.getMessage());
				}
				// Runs after the request whatever its outcome, so the loading indicator is hidden
				// and the list made visible even on failure.
				VenueInfoActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// 隐藏进度条，显示ListView
						listView.setVisibility(View.VISIBLE);

						linearLayout.setVisibility(View.GONE);
					}
				});
			}
		}.start();
	}
}
