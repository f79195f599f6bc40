/*
 * Shows a list of sport project names fetched from the U_GetAllSports web service, and opens
 * SportReserveActivity for the name the user taps. onCreate registers the activity with VenuesApp
 * and shows a progress dialog. It then starts a background thread whose reply is posted to
 * mHandler. On the main thread, the handler parses the JSON array into projectNames and passes it
 * to bindLv. The item-click listener reads that same array by row position, and onDestroy removes
 * the registration.
 */
package com.belvovio.venue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvovio.adapter.ProjectInfoAdapter;
import com.belvovio.application.VenuesApp;
import com.belvovio.listener.GobackListener;
import com.belvovio.util.L;
import com.belvovio.util.ProgressUtils;
import com.belvovio.util.Tool;
import com.belvovio.util.UtilScreen;
import com.belvovio.util.WebServiceUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllSportProActivity extends Activity {

	@ViewInject(id = R.id.title)
	private TextView title;

	@ViewInject(id = R.id.back_arrow)
	private ImageView back_arrow;
	
	
	@ViewInject(id=R.id.listView)
	private ListView listView;

	private Context context;
	

	//全部项目列表
	private final int GET_ALL_PROJECT = 0x111;
	/**
	 * GET_ALL_PROJECT carries the raw reply string in msg.obj, while FAILURE is sent with no
	 * payload when the reply is empty.
	 */
	private final int FAILURE = 0x112;
	private ProjectInfoAdapter adapter = null;
	/**
	 * Stays null until a non-empty reply is parsed, and its indices match list rows because the
	 * adapter is built from this array.
	 */
	private String[]projectNames = null;
	private String projectName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UtilScreen.setStatusBar(this);
		UtilScreen.initSystemBar(this);
		setContentView(R.layout.layout_sport_proiect_list);
		FinalActivity.initInjectedView(this);
		
		// The guard keeps a single entry under this name in the app-wide registry.
		if(!VenuesApp.getInstance().containsName("AllSportProActivity")){
			VenuesApp.getInstance().putActivity("AllSportProActivity", this);
		}

		context = this;
		
		title.setText("运动项目列表");

		
		
		GobackListener goback = new GobackListener(this);
		back_arrow.setOnClickListener(goback);
		
		// Returns at once, and the list is filled later when mHandler receives the reply.
		getAllProject();
		
		initListView();
	}
	
	private void initListView(){
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row position indexes projectNames directly, so a row can only be tapped once
				// the array exists.
				projectName = projectNames[position];
				
				Intent intent = new Intent(context, SportReserveActivity.class);
				intent.putExtra("projectName", projectName);
				startActivity(intent);
			}
		});
	}

	private void getAllProject() {
		ProgressUtils.showProgressDialog(context, "数据加载中...");
		// The network call runs off the main thread, so its result reaches the views only through
		// mHandler.
		new Thread() {
			public void run() {
				try {
					String result = WebServiceUtils.callWebService("str", null,
							"U_GetAllSports", "U_GetAllSportsResult");
					System.out.println("result-1:" + result);
					if (Tool.isEmpty(result)) {
						// An empty reply produces a FAILURE toast, but a thrown exception is only
						// printed and sends no message, so the list stays empty.
						mHandler.sendEmptyMessage(FAILURE);
					} else {
						Message msg = mHandler.obtainMessage();
						msg.what = GET_ALL_PROJECT;
						msg.obj = result;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// In finally, the dialog is dismissed whether the call succeeded, returned
					// empty or threw.
					ProgressUtils.cancelProgressDialog();
				}
			};
		}.start();
	}

	/**
	 * A Handler built with no arguments binds to the looper of the thread creating the activity,
	 * which is the main thread, so handleMessage may update views.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case GET_ALL_PROJECT:
				try {
					String sportResult = (String) msg.obj;
					// Expects an array of objects each holding a "ProjectName" string, so
					// [{"ProjectName":"A"},{"ProjectName":"B"}] yields {"A","B"}. An empty array
					// changes nothing, and a parse error is only logged through L.i.
					JSONArray json = new JSONArray(sportResult);
					if (json.length() > 0) {
						projectNames = new String[json.length()];
						for (int i = 0; i < json.length(); i++) {
							JSONObject json1 = (JSONObject) json.get(i);

							projectNames[i] = json1.getString("ProjectName");
						}

						bindLv(projectNames);
					}
				} catch (Exception e) {
					L.i("错误信息：" + e.getMessage());
				}
				break;
			case FAILURE:
				L.showMessage(context, "获取数据失败");
				break;
			}
		};
	};

	/**
	 * This empty override ignores every orientation request.
	 */
	@Override
	public void setRequestedOrientation(int requestedOrientation) {
	}
	
	@Override
	protected void onDestroy() {
		Log.i("Tag", "onDestroy:AllSportPro");
		VenuesApp.getInstance().removeActivity("AllSportProActivity", this);
		super.onDestroy();
	}
    
	
	public void bindLv(String[] projectNames) {
		// The first call creates the adapter and scrolls to the last row, at getCount() - 1. Later
		// calls only notify the existing adapter.
		if (adapter == null) {
			adapter = new ProjectInfoAdapter(context, projectNames);
			listView.setAdapter(adapter);
			listView.smoothScrollToPosition(listView.getCount() - 1);
		} else {
			adapter.notifyDataSetChanged();
		}
	}
}
