/*
 * Keeps the user on a five-minute waiting screen after a venue booking request, then handles the
 * reply, the payment and any cancellation. On creation it posts the saved booking details to the
 * U_SendMessage web method, starts a countdown and starts WaitreplyService, whose state callback
 * triggers a single U_ListenMessage poll. Every web call runs on its own thread and passes its raw
 * JSON string to mHandler under a what code, so parsing, toasts and dialogs happen on the main
 * thread that created the handler. Exiting, cancelling, declining payment or timing out clears
 * isWaiting and stops the service. A payment result of 9000 from OrderSettlePay leads to a
 * U_UserPay call, which returns the booking code shown to the user.
 */
package com.belvovio.venue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvovio.alipay.OrderSettlePay;
import com.belvovio.application.VenuesApp;
import com.belvovio.entity.UserVenMes;
import com.belvovio.service.WaitreplyService;
import com.belvovio.util.L;
import com.belvovio.util.ProgressUtils;
import com.belvovio.util.Tool;
import com.belvovio.util.UtilScreen;
import com.belvovio.util.WebServiceUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WaitreplyActivity extends Activity {
	public static final String CODE = "makeCode";

	@ViewInject(id = R.id.waitreplyLayout)
	private RelativeLayout waitreplyLayout;

	/**
	 * These what codes tell mHandler which request a message comes from; FAILURE is posted instead
	 * whenever a web call returns an empty result.
	 */
	private final int GET_MSG = 273;
	private final int SEND_MSG = 274;
	private final int CANCEL_RESERVE = 275;
	// 连接失败
	private final int FAILURE = 276;
	// 支付操作请求码
	private final int ALIPAY_REQUEST = 11;
	// 用户支付成功
	private final int ALIPAY_ORDER_SUCCESS = 2002;
	// 交易成功
	private final int success = 0;
	// 用户取消
	private final int cancel = 1;
	/**
	 * Cleared by the exit dialog, the cancel button, the timeout and the decline button; bespeak
	 * sends its poll only while this is still true.
	 */
	private boolean isWaiting = true;

	@ViewInject(id = R.id.title)
	private TextView title;

	@ViewInject(id = R.id.back_arrow)
	private ImageView back_arrow;

	@ViewInject(id = R.id.tv1)
	private TextView tv1;

	@ViewInject(id = R.id.tvtime)
	private TextView tvtime;

	@ViewInject(id = R.id.btnCancelReserve)
	private Button btnCancelReserve;

	private Context context;

	/**
	 * Parsed replies are appended and never removed, so index 0, which every later step reads,
	 * stays the first venue ever parsed.
	 */
	List<UserVenMes> list = new ArrayList<UserVenMes>();
	private VenuesApp app;

	/**
	 * Copied from the first list entry's price when a reply arrives, and passed as totalmoney to
	 * the payment screen.
	 */
	private double currentTotalMoney = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; Android rejects window features requested after the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		UtilScreen.setStatusBar(this);
		UtilScreen.initSystemBar(this);
		setContentView(R.layout.layout_waitreply);
		// Fills the @ViewInject fields from the layout set just above; the view fields stay null
		// until this runs, so the title and listeners must follow it.
		FinalActivity.initInjectedView(WaitreplyActivity.this);
		title.setText(R.string.wait_reserve);
		context = this;
		app = (VenuesApp) getApplicationContext();
		// Registers the screen with VenuesApp under a fixed name once, so other code can find or
		// destroy it by that name.
		if (!VenuesApp.getInstance().containsName("WaitreplyActivity")) {
			VenuesApp.getInstance().putActivity("WaitreplyActivity",
					WaitreplyActivity.this);
		}

		// Built before the timer and dialogs are set up, because each of their exit paths passes
		// this intent to stopService.
		intentService = new Intent(this, WaitreplyService.class);
		// Runs getData on a worker thread, which also fills projectName and makeTime;
		// cancleReserve later sends those fields.
		sendMessage();
		back_arrow.setOnClickListener(goback);
		countdown();
		// 监听预约是否通过
		RoundListen();
		// The listener is set before the service is started, so a state callback from the service
		// can reach bespeak.
		startService(intentService);

		btnCancelReserve.setOnClickListener(btnCancelReserveListener);
	}

	private View.OnClickListener goback = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String content = "确定要退出吗？退出将取消预约";
			dialogInterface(content);
		}
	};

	/**
	 * On confirm, isWaiting is cleared and the timer cancelled so neither a poll nor onFinish can
	 * start a second cancellation; the cancel request still runs on its own thread after finish.
	 */
	private void dialogInterface(String content) {
		L.showDialog(R.layout.dialog_exit, WaitreplyActivity.this, content,
				true, new L.IDialogClick() {
					@Override
					public void btnOkListener() {
						isWaiting = false;
						timer.cancel();
						stopService(intentService);
						finish();
						cancleReserve();
					}
				});
	}

	// 取消预约
	private View.OnClickListener btnCancelReserveListener = new View.OnClickListener() {

		// Does the same teardown as the exit dialog, but also destroys three screens registered
		// with VenuesApp and opens MainActivity.
		@Override
		public void onClick(View v) {
			String content = "确定取消预约吗？";
			L.showDialog(R.layout.dialog_exit, WaitreplyActivity.this, content,
					true, new L.IDialogClick() {

						@Override
						public void btnOkListener() {
							isWaiting = false;
							timer.cancel();
							stopService(intentService);
							VenuesApp.getInstance().destoryActivity(
									"OperationMainActivity");
							VenuesApp.getInstance().destoryActivity(
									"SportReserveActivity");
							VenuesApp.getInstance().destoryActivity(
									"AllSportProActivity");
							finish();
							startActivity(new Intent(context, MainActivity.class));
							cancleReserve();
						}
					});
		}
	};

	private CountDownTimer timer;

	/**
	 * Only the back key opens the exit dialog. Super is never called and every key returns false,
	 * so Activity's own key handling in this method does not run.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String content = "确定要退出吗？退出将取消预约";
			dialogInterface(content);
		}

		return false;
	}

	private void countdown() {
		// Formats the remaining milliseconds as minutes and seconds, e.g. 299000 gives 04:59 and
		// 65000 gives 01:05.
		final SimpleDateFormat format = new SimpleDateFormat("mm:ss");
		// The remaining time is a duration, not a time of day in this zone.
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		// Counts 300000 ms, which is five minutes, in one-second ticks; this matches the
		// five-minute limit stated in the SEND_MSG toast.
		timer = new CountDownTimer(300000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				tvtime.setText(format.format(millisUntilFinished));

			}

			@Override
			public void onFinish() {
				// Runs only if the timer was not cancelled first. It stops waiting, stops the
				// service and sends the cancellation before closing the screen.
				String content = "计时结束，您的预约已自动取消";
				L.showMessage1(context, content);
				isWaiting = false;
				stopService(intentService);
				cancleReserve();
				finish();
			}
		};
		timer.start();
	}

	/** 处理各网络请求的返回结果 */
	private Handler mHandler = new Handler() {
		// Any exception while parsing a reply is caught and only printed, so a malformed reply
		// changes nothing on screen.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GET_MSG:
				String result = (String) msg.obj;
				try {
					// GET_MSG expects a JSON array; an empty array shows nothing and the user
					// keeps waiting.
					JSONArray json = new JSONArray(result);
					Log.i("json", json.toString());
					if (json.length() > 0) {

						for (int i = 0; i < json.length(); i++) {
							JSONObject json1 = (JSONObject) json.get(i);
							UserVenMes uvm = new UserVenMes();
							uvm.setUserVenMessID(json1.getInt("UserVenMesID"));
							// ProID is optional: optString yields an empty string for a missing
							// key, so it is set only when present. The other fields use getX,
							// which throws on a missing key and ends the loop early, keeping the
							// entries already added.
							if (!Tool.isEmpty(json1.optString("ProID")))
								uvm.setProID(json1.getInt("ProID"));
							uvm.setUserID(json1.getInt("UserID"));
							uvm.setVenuesName(json1.getString("VenuesName"));
							uvm.setCon(json1.getString("Con"));
							uvm.setVenuesIDs(json1.getInt("VenuesIDs"));
							uvm.setIsVenuesID(json1.getInt("IsVenuesID"));
							uvm.setCreateTime(json1.getString("CreateTime"));
							uvm.setPrice(json1.getDouble("Price"));
							uvm.setProName(json1.getString("ProName"));
							uvm.setMakeTime(json1.getString("MakeTime"));
							list.add(uvm);
						}
						Log.i("uvm", list.get(0).getUserVenMessID()+"");
						String makeTime = Tool.formatTime(list.get(0)
								.getMakeTime());
						currentTotalMoney = list.get(0).getPrice();
						Uri notification = RingtoneManager
								.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
						Ringtone r = RingtoneManager.getRingtone(
								getApplicationContext(), notification);
						// Plays the default notification sound to alert the user that a venue has
						// replied.
						r.play();
						LayoutInflater inflater = LayoutInflater
								.from(WaitreplyActivity.this);
						View view = inflater.inflate(R.layout.dialog_reserveinfo, null);
						TextView tv = (TextView) view.findViewById(R.id.tvReserveInfo);
						tv.setText("场馆名称："
								+ list.get(0).getVenuesName() + "\n运动项目名称："
								+ list.get(0).getProName() + "\n价格：" + list.get(0).getPrice()
								+ "元\n预约时间：" + makeTime);
						AlertDialog.Builder builder = new AlertDialog.Builder(
								WaitreplyActivity.this);
						builder.setTitle("有场馆已接受你的预约");
						builder.setView(view);
						// Passes the price and message ID to the payment screen; the result comes
						// back to onActivityResult under ALIPAY_REQUEST. Cancelling the timer
						// stops the timeout from cancelling the booking while the user pays.
						builder.setPositiveButton("支付",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Intent _intent = new Intent(context,
												OrderSettlePay.class);
										_intent.putExtra("totalmoney",
												currentTotalMoney);
										_intent.putExtra("UserVenMesID",
												list.get(0).getUserVenMessID());
										startActivityForResult(_intent,
												ALIPAY_REQUEST);
										timer.cancel();
									}
								});
						builder.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Unlike the other exits, this path closes the screen
										// without calling cancleReserve.
										L.showMessage1(context, "您放弃了预约支付，则预约不成功");
										isWaiting = false;
										timer.cancel();
										stopService(intentService);
										dialog.dismiss();
										finish();
									}
								});

						// The dialog cannot be dismissed by back or an outside tap, so the user
						// must pick pay or cancel.
						builder.setCancelable(false);
						builder.show();

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case SEND_MSG:
				String sResult = (String) msg.obj;
				try {
					JSONObject json = new JSONObject(sResult);
					if (json.length() > 0) {
						boolean isSuccess = json.getBoolean("Success");
						if (isSuccess) {
							L.showMessage1(context, "已发送预约消息，5分钟之内无回复则预约不成功！");
						} else {
							Log.i("error:", json.getString("Error"));
							L.showMessage(context, "预约消息发送失败！请联系工作人员！");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case CANCEL_RESERVE:
				try {
					String cResult = (String) msg.obj;
					JSONObject json = new JSONObject(cResult);
					if (json.length() > 0) {
						boolean isSuccess = json.getBoolean("Success");
						if (isSuccess) {
							L.showMessage(context, "取消预约成功！");
						} else {
							Log.i("error:", json.getString("Error"));
							L.showMessage(context, "取消预约失败！请联系工作人员！");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case FAILURE:
				L.showMessage(context, "连接失败,请检查网络");
				break;
			case ALIPAY_ORDER_SUCCESS:
				String payResult = (String) msg.obj;
				try {
					JSONObject json = new JSONObject(payResult);
					if (json.length() > 0) {
						// Success must read exactly the string "True" here, whereas SEND_MSG and
						// CANCEL_RESERVE read it as a boolean. Any other value shows nothing.
						if (json.getString("Success").equals("True")) {
							code = json.getString("MakeCode");
							AlertDialog.Builder builder = new AlertDialog.Builder(
									WaitreplyActivity.this);
							builder.setTitle("返回预约码");
							builder.setMessage("您已成功完成预约支付，预约码为"
									+ code + "，此预约码为唯一预约凭证，请妥善保管。");
							builder.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Confirming returns to MainActivity and removes the
											// booking screens registered with VenuesApp.
											startActivity(
													new Intent(
															context,
															MainActivity.class));
											stopService(intentService);
											VenuesApp
													.getInstance()
													.destoryActivity(
															"OperationMainActivity");
											VenuesApp
													.getInstance()
													.destoryActivity(
															"SportReserveActivity");
											VenuesApp
													.getInstance()
													.destoryActivity(
															"AllSportProActivity");
											finish();
										}
									});
							builder.setCancelable(false);
							builder.show();
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		};
	};

	private Intent intentService;
	/**
	 * Filled from the payment screen's result extras, and sent to U_UserPay.
	 */
	private int userVenMesID;
	/**
	 * venuesId through makeendTime are filled from SharedPreferences by getData.
	 */
	private String venuesId;
	private String projectName;
	private String makeTime;
	private String makeendTime;
	/**
	 * Booking code from the U_UserPay reply, shown in the confirmation dialog.
	 */
	private String code;
	/** 服务名称 */
	private final String SERVICE = "com.belvovio.service.WaitreplyService";

	/** 监听预约是否通过 */
	private void RoundListen() {
		// The listener is set through a static method. The reserve value it receives is ignored;
		// each callback simply starts a new poll.
		WaitreplyService.setOnReserveStateListener(new WaitreplyService.OnReserveStateListener() {

			@Override
			public void ReserveStateListener(int reserve) {
				bespeak();
			}
		});
	}

	private void bespeak() {

		new Thread() {
			@Override
			public void run() {

				// The break at the end of the body means each call polls at most once, and not at
				// all if isWaiting is already false.
				while (isWaiting) {
					try {
						JSONObject json = new JSONObject();
						Log.i("Tag", "发送的预约数据：" + json);
						json.put("UserID", app.getUserInfo().getUserID());
						String result = WebServiceUtils.callWebService("str",
								json + "", "U_ListenMessage",
								"U_ListenMessageResult");
						Log.i("Tag", "返回的预约结果:" + result);
						if(Tool.isEmpty(result)){
							mHandler.sendEmptyMessage(FAILURE);
						}else{
							Message msg = mHandler.obtainMessage();
							msg.what = GET_MSG;
							msg.obj = result;
							mHandler.sendMessage(msg);
						}
					} catch (JSONException e) {
						L.i("错误信息：" + e.getMessage());
					}
					break;
				}
			}
		}.start();
	}

	// 获取预约信息
	private String getData() {
		// Besides building the request, this stores the four values in fields for later use by
		// cancleReserve.
		SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
		try {
			venuesId = sp.getString("venuesId", "");
			projectName = sp.getString("ProjectName", "");
			makeTime = sp.getString("MakeTime", "");
			makeendTime = sp.getString("MakeEndTime", "");

			// venuesId, projectName and makeTime must all be non-empty; makeEndTime may be empty.
			// Otherwise, or on a JSONException, the method returns null.
			if (!Tool.isEmpty(venuesId) && !Tool.isEmpty(projectName)
					&& !Tool.isEmpty(makeTime)) {
				JSONObject json = new JSONObject();
				json.put("VenuesID", venuesId);
				json.put("UserID", app.getUserInfo().getUserID());
				json.put("ProjectName", projectName);
				json.put("MakeTime", makeTime);
				json.put("MakeEndTime", makeendTime);
				Log.i("Json", "获取预约数据:" + json + "");
				return json + "";
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	// 发送预约消息
	public void sendMessage() {
		new Thread() {
			@Override
			public void run() {
				String json = getData();
				System.out.println("发送预约消息："+json);
				String result = WebServiceUtils.callWebService("str", json,
						"U_SendMessage", "U_SendMessageResult");
				// An empty result posts FAILURE, which shows a network-error toast.
				if (Tool.isEmpty(result)) {
					mHandler.sendEmptyMessage(FAILURE);
				} else {
					Message msg = mHandler.obtainMessage();
					msg.what = SEND_MSG;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}

			}
		}.start();
	}

	/**
	 * Sends projectName and makeTime as set by getData, so the server matches the cancellation to
	 * the request sent earlier.
	 */
	private void cancleReserve() {
		new Thread() {
			@Override
			public void run() {
				try {
					JSONObject json = new JSONObject();
					json.put("UserID", app.getUserInfo().getUserID());
					json.put("ProjectName", projectName);
					json.put("MakeTime", makeTime);

					Log.i("Tag", "json:" + json + "");
					String result = WebServiceUtils.callWebService("str",
							json + "", "U_EscAppointment",
							"U_EscAppointmentResult");
					Log.i("Tag", "返回取消预约的结果为:" + result);
					if (Tool.isEmpty(result)) {
						mHandler.sendEmptyMessage(FAILURE);
					} else {
						Message msg = mHandler.obtainMessage();
						msg.what = CANCEL_RESERVE;
						msg.obj = result;
						mHandler.sendMessage(msg);
					}
				} catch (JSONException e) {
					L.i("错误信息：" + e.getMessage());
				}
			}
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// 获取支付返回结果
		case ALIPAY_REQUEST:
			// Result_Code falls back to 4000 when absent. Only 9000 continues, and resultCode
			// itself is not checked.
			int result = data.getIntExtra("Result_Code", 4000);
			userVenMesID = data.getIntExtra("userVenMesID", 0);
			// 交易成功
			if (result == 9000) {
				// 用户支付信息
				ProgressUtils.showProgressDialog(context, "正在生成预约码...");
				new Thread() {
					@Override
					public void run() {
						try {
							Date date = new Date();
							DateFormat sdf = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							// Pay time is the current device time in the default time zone,
							// formatted as yyyy-MM-dd HH:mm:ss.
							String time = sdf.format(date);
							JSONObject json = new JSONObject();
							json.put("UserVenMesID", userVenMesID);
							json.put("PayTime", time);
							// AliPayNo and AliPayAccount are sent as empty strings; only the
							// message ID, time and phone carry values.
							json.put("AliPayNo", "");
							json.put("AliPayAccount", "");
							json.put("Phone", app.getUserInfo().getPhone());

							String result = WebServiceUtils.callWebService(
									"str", json + "", "U_UserPay",
									"U_UserPayResult");
							if (Tool.isEmpty(result)) {
								mHandler.sendEmptyMessage(FAILURE);
							} else {
								Message msg = mHandler.obtainMessage();
								msg.what = ALIPAY_ORDER_SUCCESS;
								msg.obj = result;
								mHandler.sendMessage(msg);
							}
						} catch (JSONException e) {
							L.i("错误信息：" + e.getMessage());
						} finally {
							// Runs whether the call succeeded, returned empty or threw a
							// JSONException, so the progress dialog opened above is always
							// dismissed.
							ProgressUtils.cancelProgressDialog();
						}
					};
				}.start();
			}
			// Other request codes fall through with no action.
			break;
		}
	}

	// 忽略屏幕方向的设置请求
	@Override
	public void setRequestedOrientation(int requestedOrientation) {
	}

}
