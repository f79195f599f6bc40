/*
 * Lists the venues that match the sport, area and start time passed in the host activity's intent,
 * and lets the user open one venue or go on to book a chosen set. onCreateView reads the extras
 * and starts getVenuesInfoThread, which calls the U_GetVenuesBySport_Area web service on a
 * background thread and posts the raw reply to mHandler. mHandler parses the reply into list and
 * builds the adapter on the main thread. The reserve button stores the chosen ids and booking
 * details in the "data" preferences, then opens the waiting screen or the verification screen
 * depending on login. list, adapter, count and venuesId are fields, so they outlive each recreated
 * view while the fragment instance lives.
 */
package com.belvovio.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvovio.adapter.ChooseVenueAdapter;
import com.belvovio.application.VenuesApp;
import com.belvovio.entity.VenuesInfo;
import com.belvovio.util.L;
import com.belvovio.util.ProgressUtils;
import com.belvovio.util.Tool;
import com.belvovio.util.WebServiceUtils;
import com.belvovio.venue.R;
import com.belvovio.venue.VenueInfoActivity;
import com.belvovio.venue.VerificationActivity;
import com.belvovio.venue.WaitreplyActivity;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseVenueFragment extends Fragment {// 选择场馆

	@ViewInject(id = R.id.listView)
	private ListView listView;

	@ViewInject(id = R.id.btnReserve)
	private Button btnReserve;

	@ViewInject(id = R.id.no_venueinfo)
	private TextView noVenue;

	private SharedPreferences sp;
	private ChooseVenueAdapter adapter;
	private VenuesApp app;

	@ViewInject(id = R.id.venueLayout)
	private LinearLayout venueLayout;

	/**
	 * Number of venues picked for booking; the reserve button goes on only when it is above zero.
	 * Nothing in this class changes it.
	 */
	public int count = 0;

	private String projectName;
	private String area;
	private String markTime;
	private String markendTime;

	/**
	 * Message codes shared by the worker thread and mHandler; they only need to differ from each
	 * other.
	 */
	private final int SUCCESS = 273;
	private final int FAILURE = 274;

	private List<VenuesInfo> list = new ArrayList<VenuesInfo>();

	/**
	 * Ids that the reserve button joins into the venuesId preference; nothing in this class adds
	 * to it.
	 */
	public List<Integer> venuesId = new ArrayList<Integer>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.choose_venue_fragment, container,
				false);
		FinalActivity.initInjectedView(this, view);
		listView.setOnItemClickListener(listViewListener);
		btnReserve.setOnClickListener(btnReserveListener);
		app = (VenuesApp) getActivity().getApplicationContext();
		Intent intent = getActivity().getIntent();
		if (intent != null) {
			projectName = intent.getStringExtra("projectName");
			area = intent.getStringExtra("area");
			markTime = intent.getStringExtra("markTime");
			markendTime = intent.getStringExtra("markendTime");
		}

		// All three of these extras must be non-empty before a request is sent. markendTime is not
		// required and is never sent. The size check skips the request once venues are already
		// loaded; a new view then shows them through the adapter they were loaded into.
		if (!Tool.isEmpty(projectName) && !Tool.isEmpty(area)
				&& !Tool.isEmpty(markTime) && list.size() <= 0) {
			getVenuesInfoThread();
		} else if (adapter != null) {
			listView.setAdapter(adapter);
			venueLayout.setVisibility(View.VISIBLE);
		}

		return view;
	}

	/**
	 * Built without a looper argument, so it runs messages on the thread that creates the
	 * fragment, which is what lets handleMessage change views that the worker thread must not
	 * touch.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The screen may have been left before the answer arrived.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case SUCCESS:
				String result = (String) msg.obj;
				L.i(result);
				// Clearing first makes each reply replace earlier rows instead of adding to them.
				if (!Tool.isEmpty(list)) {
					list.clear();
				}
				// A missing key or a wrong type aborts the whole parse and is only logged. The rows
				// already added are dropped, so the next visit asks again.
				try {
					JSONArray json = new JSONArray(result);
					if (json.length() > 0) {
						for (int i = 0; i < json.length(); i++) {
							JSONObject json1 = (JSONObject) json.get(i);
							VenuesInfo v = new VenuesInfo();
							v.setVenuesID(json1.getInt("VenuesID"));
							v.setVenuesName(json1.getString("VenuesName"));
							v.setVenuesArea(json1.getString("VenuesArea"));
							v.setAddress(json1.getString("Address"));
							v.setReservePhone(json1.getString("ReservePhone"));
							v.setRideRoute(json1.getString("RideRoute"));
							v.setVenuesImager(json1.getString("VenuesImager"));
							v.setProjectID(json1.getInt("ProjectID"));
							v.setOnline(json1.getBoolean("OnLine"));
							// An empty OrderCount maps to 0 instead of failing in getInt; a
							// missing key still throws from getString and ends the parse.
							if (!Tool.isEmpty(json1.getString("OrderCount"))) {
								v.setOrderCount(json1.getInt("OrderCount"));
							} else {
								v.setOrderCount(0);
							}
							list.add(v);
						}
						// The adapter is kept in a field so a recreated view can reuse it without
						// another request.
						adapter = new ChooseVenueAdapter(ChooseVenueFragment.this, list);
						listView.setAdapter(adapter);
						venueLayout.setVisibility(View.VISIBLE);
					} else {
						// An empty array shows the no-venue text and leaves venueLayout as it was.
						noVenue.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					L.i("错误信息：" + e.getMessage());
					list.clear();
				}
				break;
			case FAILURE:
				L.showMessage1(getActivity(), "获取数据失败");
				break;
			}
		};
	};

	private View.OnClickListener btnReserveListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Joins the ids with commas and trims the trailing one after the last id: for [3, 7],
			// ja goes "3," then "3,7," then "3,7". An empty venuesId stores "".
			String ja = "";
			for (int i = 0; i < venuesId.size(); i++) {
				ja += venuesId.get(i) + ",";
				if (i == venuesId.size() - 1) {
					ja = ja.substring(0, ja.length() - 1);
				}
			}
			// The following screens read these keys by name. commit writes synchronously, so the
			// values are stored before either activity starts.
			sp = getActivity().getSharedPreferences("data",
					getActivity().MODE_PRIVATE);
			SharedPreferences.Editor spe = sp.edit();
			spe.putString("venuesId", ja);
			spe.putString("ProjectName", projectName);
			spe.putString("MakeTime", markTime);
			spe.putString("MakeEndTime", markendTime);
			spe.commit();
			// Logged-in users go straight to the waiting screen; others are sent to verification
			// first, with "chooseVenue" as the key extra.
			if (count > 0) {
				if (app.getUserInfo() != null) {
					Intent intent = new Intent(getActivity(),
							WaitreplyActivity.class);
					startActivity(intent);
				} else {
					L.showMessage(getActivity(), "您还没有登录,请先接受验证码登录。");
					Intent intent = new Intent(getActivity(),
							VerificationActivity.class);
					intent.putExtra("key", "chooseVenue");
					startActivity(intent);
				}
			} else {
				L.showMessage(getActivity(), "您还没有选择要预约的场馆");
			}
		}
	};

	//listView Listener
	public AdapterView.OnItemClickListener listViewListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position indexes list directly, which lines up with the rows because the adapter was
			// built from this same list.
			int venueId = list.get(position).getVenuesID();
			Intent intent = new Intent(getActivity(), VenueInfoActivity.class);
			intent.putExtra("venueId", venueId);
			startActivity(intent);
		}
	};

	private void getVenuesInfoThread() {
		// The dialog opens on the calling thread, and the finally block below closes it whether
		// the call succeeds or throws.
		ProgressUtils.showProgressDialog(getActivity(), "数据加载中...");
		new Thread() {

			public void run() {
				try {
					JSONObject json = new JSONObject();
					json.put("ProjectName", projectName);
					json.put("VenuesArea", area);
					json.put("MakeTime", markTime);
					Log.i("Tag", json.toString());
					String result = WebServiceUtils.callWebService("str",
							json.toString(), "U_GetVenuesBySport_Area",
							"U_GetVenuesBySport_AreaResult");
					Log.i("Tag", "result:" + result);
					// An empty reply shows the failure message. A JSONException while building the
					// request is only logged and sends no message.
					if (Tool.isEmpty(result)) {
						mHandler.sendEmptyMessage(FAILURE);
					} else {
						Message msg = mHandler.obtainMessage();
						msg.what = SUCCESS;
						msg.obj = result;
						mHandler.sendMessage(msg);
					}
				} catch (JSONException e) {
					L.i("错误信息：" + e.getMessage());
				} finally {
					ProgressUtils.cancelProgressDialog();
				}
			};
		}.start();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisibleToUser) {
			System.out.println("setUserVisibleHint");
			// Fetches only when attached and nothing is loaded yet, so returning to a filled page
			// does not ask the server again.
			if (getActivity() != null && list.size() <= 0) {
				getVenuesInfoThread();
			}

		}
	}

}
