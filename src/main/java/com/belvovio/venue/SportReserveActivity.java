/*
 * Collects a start time, an end time and an area, then opens OperationMainActivity with them and
 * with the projectName extra this screen was started with. Touching either time field opens a date
 * and time dialog, and touching the area field opens a list dialog. The two picker listeners write
 * the chosen values into shared fields, and init() snapshots the current moment as the lower
 * bound. Confirming the dialog checks the selection against that bound and then calls init()
 * again. The screen registers itself with VenuesApp under its class name on create and removes
 * that entry on destroy.
 */
package com.belvovio.venue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvovio.application.VenuesApp;
import com.belvovio.listener.GobackListener;
import com.belvovio.util.L;
import com.belvovio.util.Tool;
import com.belvovio.util.UtilScreen;
import com.belvovio.view.DatePicker;
import com.belvovio.view.TimePicker;

import java.util.Calendar;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 
 * @Description 运动预约
 * 
 */
public class SportReserveActivity extends Activity {
	@ViewInject(id = R.id.back_arrow)
	private ImageView back_arrow;
	@ViewInject(id = R.id.title)
	private TextView title;
	@ViewInject(id = R.id.reserveTime)
	private EditText reserveTime;
	@ViewInject(id = R.id.reserveendTime)
	private EditText reserveendTime;
	@ViewInject(id = R.id.area)
	private EditText area;
	@ViewInject(id = R.id.searchVenue)
	private Button searchVenue;
	
	/**
	 * The date is held as "yyyy-MM-dd" and the time as "HH:mm". The date and time listeners
	 * overwrite them, and init() resets them.
	 */
	private String selectDate;
	private String selectTime;
	private TimePicker timePicker;
	private DatePicker datePicker;
	private Calendar calendar;
	
	/**
	 * These come from the calendar in init(); month is stored 1-based, so August is 8.
	 */
	private int year, month, day, hour, minute;
	/**
	 * The selected hour and minute held as numbers, so they compare directly with currentHour and
	 * currentMinute when OK is pressed.
	 */
	private int selectHour, selectMinute;
	private int currentHour, currentMinute;
	/**
	 * Today's date in the same format as selectDate, so the two compare as strings.
	 */
	private String currentDate;
	private Context context;
	
	/**
	 * Checks run in order: empty start, empty end, empty area, then the end must fall after the
	 * start. Only the first failure is reported, and a bad order clears only the end field.
	 */
	private View.OnClickListener searchVenueListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String _reserveTime = reserveTime.getText().toString().trim();
			String _reserveendTime = reserveendTime.getText().toString().trim();
			String _area = area.getText().toString().trim();
			if(Tool.isEmpty(_reserveTime)){
				L.showMessage(context, getString(R.string.time_no_null1));
			}else if(Tool.isEmpty(_reserveendTime)){
				L.showMessage(context, getString(R.string.time_no_null2));
			}else if(Tool.isEmpty(_area)){
				L.showMessage(context, getString(R.string.area_no_null));
			}else if(Tool.compareTime(_reserveTime,_reserveendTime) >= 0){
				Log.i("re", Tool.compareTime(_reserveTime,_reserveendTime)+"");
				L.showMessage(context, getString(R.string.time_no_small));
				reserveendTime.setText("");
			}else{
				// getStringExtra returns null when the starting intent lacks the extra, and that
				// null is passed on.
				String projectName = getIntent().getStringExtra("projectName");
				Intent intent = new Intent(SportReserveActivity.this,OperationMainActivity.class);
				intent.putExtra("projectName", projectName);
				intent.putExtra("area", _area);
				intent.putExtra("markTime", _reserveTime);
				intent.putExtra("markendTime", _reserveendTime);
				startActivity(intent);
			}
		}
	};
	
	/**
	 * Opens the area list on each ACTION_DOWN. Returning false leaves the event unconsumed, so the
	 * field still handles the touch.
	 */
	private View.OnTouchListener areaListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				showAreaDialog();
				break;
			}
			return false;
		}
	};
	
	/**
	 * Both time fields share this listener; the touched view is passed along, so the result lands
	 * in whichever field was touched.
	 */
	private View.OnTouchListener reserveTimeListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				showDateTimeDialog((EditText)v);
				break;
			}
			return false;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to be called before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        UtilScreen.setStatusBar(this);
        UtilScreen.initSystemBar(this);
		setContentView(R.layout.layout_sport_reserve);
		// Fills the @ViewInject fields from the layout. It must follow setContentView and come
		// before any of those fields is used below.
		FinalActivity.initInjectedView(this);
		
		if (!VenuesApp.getInstance().containsName("SportReserveActivity")) {
            VenuesApp.getInstance().putActivity("SportReserveActivity", this);
        }
		
		context = this;
		title.setText(R.string.sport_reserve);
		searchVenue.setOnClickListener(searchVenueListener);
		area.setOnTouchListener(areaListener);
		reserveTime.setOnTouchListener(reserveTimeListener);
		reserveendTime.setOnTouchListener(reserveTimeListener);
		
		GobackListener goback = new GobackListener(this);
		back_arrow.setOnClickListener(goback);
		
		// Sets the default selection and the current-time bound before any dialog can open.
		init();
	}
	
	/**
	 * The default selection is the current hour with the minute set to zero. At 09:05 on 7 Aug
	 * 2011 this gives selectDate "2011-08-07", selectTime "09:00", currentHour 9 and currentMinute
	 * 5.
	 */
	private void init() {
		calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH) + 1;
		day = calendar.get(Calendar.DATE);
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);
		selectMinute = 0;
		currentMinute = minute;
		selectHour = currentHour = hour;
		// 格式：2011-08-07
		selectDate = year + "-" + (month < 10 ? "0" + month : month) + "-" + (day < 10 ? "0" + day : day);
		currentDate = selectDate;
		// 格式：08:23
		selectTime = (selectHour < 10 ? "0" + selectHour : selectHour) + ":" + (selectMinute < 10 ? "0" + selectMinute : selectMinute);
	}
	
	/**
	 * Pads month and day to two digits, so the string sorts the same way the dates do.
	 */
	DatePicker.OnChangeListener dp_onchanghelistener = new DatePicker.OnChangeListener() {
		@Override
		public void onChange(int year, int month, int day, int day_of_week) {
			selectDate = year + "-" + (month < 10 ? "0" + month : month) + "-" + (day < 10 ? "0" + day : day);
		}
	};
	
	/**
	 * Keeps the string form for display and the numeric form for the past-time check in step.
	 */
	TimePicker.OnChangeListener tp_onchanghelistener = new TimePicker.OnChangeListener() {
		@Override
		public void onChange(int hour, int minute) {
			selectTime = (hour < 10 ? "0" + hour : hour) + ":" + (minute < 10 ? "0" + minute : minute);
			selectHour = hour;
			selectMinute = minute;

		}
	};
	
	/**
	 * Inflates fresh pickers on each call and replaces the datePicker and timePicker fields. The
	 * listeners only update fields, and nothing reaches the EditText until OK is pressed.
	 */
	private void showDateTimeDialog(final EditText et) {
		final LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_datetime_dialog, null);
		datePicker = (DatePicker)view.findViewById(R.id.datePicker);
		timePicker = (TimePicker)view.findViewById(R.id.timePicker);
		datePicker.setOnChangeListener(dp_onchanghelistener);
		timePicker.setOnChangeListener(tp_onchanghelistener);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.choose_time);
		builder.setView(view);
		builder.setCancelable(false);
		
		// An earlier date is refused; today is refused before the current hour and minute; a later
		// date is accepted. The dates are "yyyy-MM-dd", so they compare as strings. A rejected pick
		// clears the field, and init() then resets the selection and bounds either way.
		builder.setPositiveButton(R.string.btnOK, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 判定日期
				int dayOrder = selectDate.compareTo(currentDate);
				if (dayOrder <= 0) {
					// 选择的是当天或更早的日期
					if (dayOrder < 0 || selectHour < currentHour) {
						// 判定小时
						Toast.makeText(context, "不能选择过去的时间\n请重新选择", Toast.LENGTH_SHORT).show();
						et.setText("");
					} else if (selectHour == currentHour) {
						//判定小时相等
						if (selectMinute < currentMinute) {
							// 判定分钟
							Toast.makeText(context, "不能选择过去的时间\n请重新选择", Toast.LENGTH_SHORT).show();
							et.setText("");
						} else {
							showDate(selectDate, selectTime,et);
							dialog.dismiss();
						}
					}else{
						showDate(selectDate, selectTime,et);
						dialog.dismiss();
					}
				}else{
					showDate(selectDate, selectTime,et);
					dialog.dismiss();
				}
				//初始化当前时间
				init();
			}
		});
		// Cancel skips init(), so a selection made in a cancelled dialog stays in the fields until
		// the next confirm.
		builder.setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}
	
	/**
	 * Writes "date time" into the field, for example "2011-08-07 09:00". The search check later
	 * reads this text back.
	 */
	private void showDate(String date,String time,EditText et){
		et.setText(new StringBuilder().append(date).append(" ").append(time));
	}
	
	/**
	 * Items come from the areaItems string array, and the tapped index picks the string copied
	 * into the area field.
	 */
	private void showAreaDialog(){
		final String[] items = getResources().getStringArray(R.array.areaItems);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setTitle(R.string.choose_area);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				area.setText(items[which]);
			}
		});
		builder.show();
	}
	
	// 忽略屏幕方向设置请求
	@Override
	public void setRequestedOrientation(int requestedOrientation) {
	}
	
	/**
	 * Removes the VenuesApp entry under the same name used when registering in onCreate.
	 */
	@Override
	protected void onDestroy() {
		Log.i("Tag", "onDestroy:SportReserve");
		VenuesApp.getInstance().removeActivity("SportReserveActivity", this);
		super.onDestroy();
	}
}
