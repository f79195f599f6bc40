/*
 * Loads one training class by the trainId extra and shows its details. The web service call runs
 * on a background thread, which posts the raw result to mHandler. The handler parses the first
 * element of the returned JSON array into a Train, then fills the views and reveals the detail
 * layout through setData. A missing or zero id skips the request.
 */
package com.belvovio.venue;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belvovio.application.VenuesApp;
import com.belvovio.entity.Train;
import com.belvovio.listener.GobackListener;
import com.belvovio.util.Global;
import com.belvovio.util.L;
import com.belvovio.util.ProgressUtils;
import com.belvovio.util.Tool;
import com.belvovio.util.UtilScreen;
import com.belvovio.util.WebServiceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Description 培训详情(Train相关详情)
 * 
 */
public class TrainInfoActivity extends Activity {
	@ViewInject(id = R.id.back_arrow)
	private ImageView back_arrow;
	@ViewInject(id = R.id.title)
	private TextView title;

	@ViewInject(id = R.id.scrollView)
	private ScrollView scrollView;
	
	/**
	 * setData makes this layout visible once data has been bound.
	 */
	@ViewInject(id = R.id.train_detail_layout)
	private LinearLayout trainDetailLayout;

	@ViewInject(id = R.id.trainImgUrl)
	private ImageView trainImgUrl;
	@ViewInject(id = R.id.trainName)
	private TextView trainName;
	@ViewInject(id = R.id.trainArea)
	private TextView trainArea;
	@ViewInject(id = R.id.extName)
	private TextView extName;
	@ViewInject(id = R.id.trainTime)
	private TextView trainTime;
	@ViewInject(id = R.id.site)
	private TextView site;
	@ViewInject(id = R.id.trainPrice)
	private TextView price;
	
	private Train train;
	
	/**
	 * Message codes for mHandler: GET_TRAIN carries the raw result string, and FAILURE signals an
	 * empty response.
	 */
	private final int GET_TRAIN = 273;
	private final int FAILURE = 274;
	
	private Context context;
	private int trainId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UtilScreen.setStatusBar(this);
        UtilScreen.initSystemBar(this);
		setContentView(R.layout.layout_traininfo);
		FinalActivity.initInjectedView(this);
		
		if (!VenuesApp.getInstance().containsName("TrainInfoActivity")) {
            VenuesApp.getInstance().putActivity("TrainInfoActivity", this);
        }
		
		context = this;
		title.setText("培训详情");
		GobackListener goback = new GobackListener(this);
		back_arrow.setOnClickListener(goback);
		// getIntExtra returns 0 when the extra is missing, and 0 is treated as having no id.
		trainId = getIntent().getIntExtra("trainId", 0);
		if(trainId != 0){
			getTrainInfoThread();
		}
		scrollView.smoothScrollTo(0, 20);
	}
	
	/**
	 * Train fields whose keys were absent or empty in the response are never set, so their views
	 * get whatever Train holds by default.
	 */
	private void setData(Train train){
		if(!Tool.isEmpty(train.getImgUrl())){
			// ImgUrl is a relative path appended to the image server base (Global.SERVICEADD). An empty one uses the
			// bundled image instead.
			ImageLoader.getInstance().displayImage(Global.SERVICEADD+train.getImgUrl(), trainImgUrl, VenuesApp.options1);
		}else{
			trainImgUrl.setImageDrawable(getResources().getDrawable(R.drawable.img01));
		}
		trainName.setText(train.getTrainName());
		trainArea.setText(train.getTrainArea());
		extName.setText(train.getExtName());
		trainTime.setText(train.getTrainTime());
		site.setText(train.getSite());
		// Concatenating with "" turns the numeric price into text for the TextView.
		price.setText(train.getPrice()+"");
		trainDetailLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 获取培训详情数据
	 */
	private void getTrainInfoThread(){
		// The dialog is shown on the main thread before the worker starts. The finally block
		// cancels it whether the call succeeds, returns empty or throws.
		ProgressUtils.showProgressDialog(context, "数据加载中...");
		new Thread(){
			@Override
			public void run() {
				try {
					JSONObject json = new JSONObject();
					json.put("TrainID", trainId);

					// Blocks this worker thread until the service replies. The result is expected
					// to be a JSON array string.
					String result = WebServiceUtils.callWebService("str",json.toString(), "U_GetTrainClassInfoByID",
							"U_GetTrainClassInfoByIDResult");
					if (Tool.isEmpty(result)) {
						mHandler.sendEmptyMessage(FAILURE);
					} else {
						Message msg = mHandler.obtainMessage();
						msg.what = GET_TRAIN;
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
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case GET_TRAIN:
				String result = (String) msg.obj;
				if(!TextUtils.isEmpty(result)){
					try {
						// Only the first element is used; an empty array leaves the screen
						// unchanged.
						JSONArray j = new JSONArray(result);
						if(j.length() > 0){
							JSONObject json = j.getJSONObject(0);
							train = new Train();
							// TrainID is read with getInt, so a missing or non-numeric id throws
							// into the catch below and shows the failure message.
							train.setTrainId(json.getInt("TrainID"));
							// Each optional key is tested with optString first, so an absent or
							// empty value leaves that Train field unset instead of throwing.
							if(!Tool.isEmpty(json.optString("TrainName"))){
								train.setTrainName(json.getString("TrainName"));
							}
							
							if(!Tool.isEmpty(json.optString("TrainArea"))){
								train.setTrainArea(json.getString("TrainArea"));
							}
							if(!Tool.isEmpty(json.optString("ExtName"))){
								train.setExtName(json.getString("ExtName"));
							}
							if(!Tool.isEmpty(json.optString("TrainTime"))){
								// TrainTime passes through Tool.formatTime before it is stored.
								train.setTrainTime(Tool.formatTime(json.getString("TrainTime")));
							}
							
							// This key is lowercase, unlike the others.
							if(!Tool.isEmpty(json.optString("price"))){
								train.setPrice(json.getDouble("price"));
							}
							if(!Tool.isEmpty(json.optString("Site"))){
								train.setSite(json.getString("Site"));
							}
							if(!Tool.isEmpty(json.optString("ImgUrl"))){
								train.setImgUrl(json.getString("ImgUrl"));
							}
							setData(train);
						}
					} catch (Exception e) {
						System.out.println("错误信息:"+e.getMessage());
						L.showMessage(context, "获取数据失败");
					}
				}
				break;
			case FAILURE:
				L.showMessage(context, "获取数据失败");
				break;
			}
		}
	};
	
	/**
	 * Overridden with an empty body, so requests to change the orientation of this screen have no
	 * effect.
	 */
	@Override
	public void setRequestedOrientation(int requestedOrientation) {
	}
}
