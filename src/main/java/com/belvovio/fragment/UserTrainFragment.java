/*
 * Shows the training classes for the project name and area passed in the host activity's intent,
 * and opens a class's detail screen when a row is tapped. In this class only setUserVisibleHint
 * starts a load, and only when the page becomes visible with nothing loaded. getTrainInfoThread
 * calls the U_GetAllTrainClasses web service off the main thread and posts the reply to mHandler.
 * mHandler parses the reply into trainList and sets a fresh adapter. trainList outlives the view,
 * so onCreateView redraws from memory instead of fetching.
 */
package com.belvovio.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvovio.adapter.UserTrainAdapter;
import com.belvovio.entity.Train;
import com.belvovio.util.L;
import com.belvovio.util.ProgressUtils;
import com.belvovio.util.Tool;
import com.belvovio.util.WebServiceUtils;
import com.belvovio.venue.R;
import com.belvovio.venue.TrainInfoActivity;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserTrainFragment extends Fragment {

	@ViewInject(id = R.id.listView)
	private ListView listView;

	@ViewInject(id = R.id.no_train)
	private TextView noTrain;

	private String projectName;
	private String area;
	private List<Train> trainList = new ArrayList<Train>();

	/**
	 * Message codes passed from the worker thread to mHandler; they only need to differ from each
	 * other.
	 */
	private final int SUCCESS = 273;
	private final int FAILURE = 274;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_user_train_fragment,
				container, false);
		FinalActivity.initInjectedView(this, view);
		listView.setOnItemClickListener(listViewListener);

		Intent intent = getActivity().getIntent();
		if (intent != null) {
			projectName = intent.getStringExtra("projectName");
			area = intent.getStringExtra("area");
		}
		// A new view shows the classes already loaded.
		if (trainList.size() > 0) {
			listView.setAdapter(new UserTrainAdapter(getActivity(), trainList));
			listView.setVisibility(View.VISIBLE);
		}

		return view;
	}

	/**
	 * The request runs on a background thread. An exception is logged and reported as a failure,
	 * and the dialog is cancelled in finally, so it closes either way.
	 */
	private void getTrainInfoThread() {
		ProgressUtils.showProgressDialog(getActivity(), "数据加载中...");
		new Thread() {

			public void run() {
				try {
					JSONObject json = new JSONObject();
					// The request sends the project name as ExtName and the area as TrainArea.
					json.put("ExtName", projectName);
					json.put("TrainArea", area);
					String result = WebServiceUtils.callWebService("str",
							json.toString(), "U_GetAllTrainClasses",
							"U_GetAllTrainClassesResult");
					// An empty reply is treated the same as an exception: both post FAILURE, which
					// shows the failure message.
					if (Tool.isEmpty(result)) {
						mHandler.sendEmptyMessage(FAILURE);
					} else {
						Message msg = new Message();
						msg.what = SUCCESS;
						msg.obj = result;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					L.i("错误信息：" + e.getMessage());
					mHandler.sendEmptyMessage(FAILURE);
				} finally {
					ProgressUtils.cancelProgressDialog();
				}
				super.run();
			}

		}.start();
	}

	/**
	 * Bound to the thread that creates the fragment, so the parsing and view updates below run
	 * there and not on the worker thread.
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
				try {
					String result = (String) msg.obj;
					// Clearing first makes each reply replace earlier rows instead of adding to
					// them.
					if (!Tool.isEmpty(trainList)) {
						trainList.clear();
					}
					JSONArray json = new JSONArray(result);
					if (json.length() > 0) {
						for (int i = 0; i < json.length(); i++) {
							JSONObject json1 = json.getJSONObject(i);
							Train train = new Train();
							// TrainID is required: a missing value throws, and the printed
							// exception ends the whole parse with no adapter set and the rows
							// dropped, so the next visit asks again.
							train.setTrainId(json1.getInt("TrainID"));
							// optString gives "" for a missing key, so each optional field below
							// is set only when it is present and non-empty, and is otherwise left
							// unset.
							if (!Tool.isEmpty(json1.optString("TrainName"))) {
								train.setTrainName(json1.getString("TrainName"));
							}
							if (!Tool.isEmpty(json1.optString("TrainArea"))) {
								train.setTrainArea(json1.getString("TrainArea"));
							}
							if (!Tool.isEmpty(json1.optString("ExtName"))) {
								train.setExtName(json1.getString("ExtName"));
							}
							// TrainTime is stored after passing through Tool.formatTime, not as
							// received.
							if (!Tool.isEmpty(json1.optString("TrainTime"))) {
								train.setTrainTime(Tool.formatTime(json1
										.getString("TrainTime")));
							}
							if (!Tool.isEmpty(json1.optString("Site"))) {
								train.setSite(json1.getString("Site"));
							}
							if (!Tool.isEmpty(json1.optString("ImgUrl"))) {
								train.setImgUrl(json1.getString("ImgUrl"));
							}
							trainList.add(train);
						}
						listView.setAdapter(new UserTrainAdapter(
								getActivity(), trainList));
						listView.setVisibility(View.VISIBLE);
					} else {
						// An empty array shows the no-class text and leaves the list as it was.
						noTrain.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
					trainList.clear();
				}
				break;
			case FAILURE:
				L.showMessage1(getActivity(), "获取数据失败");
				break;
			}

		}
	};

	public AdapterView.OnItemClickListener listViewListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapter, View view,
				int position, long id) {
			// position indexes trainList directly, matching the rows because the adapter was built
			// from this list.
			int trainId = trainList.get(position).getTrainId();
			Intent intent = new Intent(getActivity(), TrainInfoActivity.class);
			intent.putExtra("trainId", trainId);
			startActivity(intent);
		}

	};

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if(isVisibleToUser){
			// The empty check stops the class list from being fetched again each time the page
			// becomes visible once it holds rows.
			if (getActivity() != null && trainList.size() <= 0) {
				getTrainInfoThread();
			}
		}
	}

	@Override
	public void onDetach() {
		Log.i("Tag", "onDetach");
		super.onDetach();
	}

	@Override
	public void onDestroyView() {
		Log.i("Tag", "onDestroyView");
		super.onDestroyView();
	}

}
