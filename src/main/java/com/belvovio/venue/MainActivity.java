/*
 * Home screen showing a grid of twelve sport tiles built from the parallel images and projectNames
 * arrays, plus a reservations button and a profile icon. The "全部" tile opens AllSportProActivity,
 * and every other tile opens SportReserveActivity with its name. The reservations button goes to
 * MyReserveActivity when VenuesApp holds a user, and otherwise goes to VerificationActivity with
 * key "main". Pressing back twice within two seconds stops WaitreplyService and ends the process.
 * An intent with action CHECK_UPDATE also triggers a version check during onCreate.
 */
package com.belvovio.venue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.belvovio.adapter.GridViewAdapter;
import com.belvovio.application.VenuesApp;
import com.belvovio.service.WaitreplyService;
import com.belvovio.util.Constants;
import com.belvovio.util.L;
import com.belvovio.util.UpdateManager;
import com.belvovio.util.UtilScreen;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class MainActivity extends Activity {
	
	private final String SERVICE = "com.belvovio.service.WaitreplyService";

	@ViewInject(id = R.id.gridView)
	private GridView gridView;
	
	@ViewInject(id = R.id.btnMyReserve)
	private Button btnMyReserve;
	
	@ViewInject(id = R.id.mine)
	private ImageView ib;
	
	private Context context;
	
	private String projectName;
	private VenuesApp app;
	
	private Intent intent;
	
	//项目图片
	public int [] images = {
		R.drawable.bowling,
		R.drawable.squash,
		R.drawable.basketball,
		R.drawable.volleyball,
		R.drawable.pingpong,
		R.drawable.boxing,
		R.drawable.billiards,
		R.drawable.taekwondo,
		R.drawable.tennis,
		R.drawable.swimming,
		R.drawable.badminton,
		R.drawable.all
	};
	
	//项目名称
	public String[] projectNames = { "保龄球", "壁球", "篮球", "排球", "乒乓球", "拳击","台球", "跆拳道", "网球", "游泳", "羽毛球", "全部" };

	
	/**
	 * A value of 0 means there was no recent back press. The first press sets it to 1, and a timer
	 * thread resets it to 0 after 2000 ms, so it is written off the main thread and read on it.
	 */
	private int mBackKeyPressedTimes;
	
	
		
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UtilScreen.setStatusBar(this);
		UtilScreen.initSystemBar(this);
		setContentView(R.layout.layout_main);
		FinalActivity.initInjectedView(this);
		
		if(!VenuesApp.getInstance().containsName("MainActivity")){
			VenuesApp.getInstance().putActivity("MainActivity", this);	
		}
		
		context = MainActivity.this;
		
		app = (VenuesApp) getApplicationContext();

		// Runs before initView, whose grid spacing is computed from Constants.displayHeight.
		UtilScreen.getDisPlayMetrics(this);

		initView();

		
		if("CHECK_UPDATE".equals(getIntent().getAction())){
			UpdateManager manager = new UpdateManager(context, null, false);
			manager.checkVersion();
		}
	}

	private void initView() {
		gridView.setSelector(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		// The spacing is 3% of the display height truncated to an int, so a height of 1920 gives
		// 57.6, stored as 57.
		gridView.setVerticalSpacing((int) (Constants.displayHeight * 0.03f));

		// The adapter pairs images[i] with projectNames[i], so both arrays must keep the same
		// length and order.
		gridView.setAdapter(new GridViewAdapter(this, projectNames, images));

		gridView.setOnItemClickListener(gridViewItemListener);

		btnMyReserve.setOnClickListener(btnMyReserveListener);

		ib.setOnClickListener(ibListener);
	}

	private View.OnClickListener ibListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, PersonalCenterActivity.class);
			startActivity(intent);
		}
	};
	
	private AdapterView.OnItemClickListener gridViewItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			projectName = projectNames[position];
			
			// "全部" is the last tile, and it opens the full list without any extra.
			if(projectName.equals("全部")){
				 intent = new Intent(context, AllSportProActivity.class);
			}else{
				intent = new Intent(context, SportReserveActivity.class);
				intent.putExtra("projectName", projectName);
			}
		
			startActivity(intent);
		}
	};

	private View.OnClickListener btnMyReserveListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A non-null user is what BindPhoneActivity sets after a successful code check.
			if(app.getUserInfo() != null){
				Intent intent = new Intent(context, MyReserveActivity.class);
				intent.putExtra("reserve", "waitReserve");
				startActivity(intent);
				
			}else{
				L.showMessage(MainActivity.this, "您还没有登录，请先接受验证码登录。");
				Intent intent = new Intent(context, VerificationActivity.class);
				
				// "main" is the key value that BindPhoneActivity maps to MainActivity after
				// verification.
				intent.putExtra("key", "main");
				startActivity(intent);
			}
		}
	};

	@Override
	public void onBackPressed() {
	    // The first press only warns the user and arms the flag, and a second press before the
	    // timer clears the flag exits.
	    if (mBackKeyPressedTimes == 0) {
	        L.showMessage(this, "再按一次退出场馆滴滴");
	        mBackKeyPressedTimes = 1;
	        new Thread() {
	            public void run() {
	                try {
	                    Thread.sleep(2000);
	                } catch (InterruptedException e) {
	                    e.printStackTrace();
	                } finally {
	                    mBackKeyPressedTimes = 0;
	                }
	            }
	        }.start();
	    } else {
	    	// The service is stopped explicitly because System.exit ends the process straight
	    	// after finish.
	    	stopService(new Intent(this, WaitreplyService.class));
	        finish();
	        System.exit(0);
	        super.onBackPressed();
	    }
	}

	/**
	 * This empty override ignores every orientation request.
	 */
	@Override
	public void setRequestedOrientation(int requestedOrientation) {
	}
	
	@Override
	protected void onDestroy() {
		// Removes this activity from the registry that onCreate added it to.
		Log.i("Tag", "onDestroy:Main");
		VenuesApp.getInstance().removeActivity("MainActivity", this);
		super.onDestroy();
	}
}
