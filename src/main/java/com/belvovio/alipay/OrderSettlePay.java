/*
 * Shows the amount from the starting intent, and on a tap sends an order string to the Alipay
 * PayTask on a worker thread, then finishes with the status for the caller. Every result intent is
 * built by result(), so it carries the status under "Result_Code" and the order id under
 * "userVenMesID". onCreate presets a cancel result, and a finished pay call replaces it with
 * RESULT_OK and the parsed status before finish() is called.
 */
package com.belvovio.alipay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.belvovio.listener.GobackListener;
import com.belvovio.util.UtilScreen;
import com.belvovio.venue.R;

/**
 * 订单支付：显示金额，调用支付服务，把支付状态返回给 WaitreplyActivity
 */
public class OrderSettlePay extends Activity {
	/** 用户取消 */
	private static final int PAY_CANCEL = 6001;
	/** 无法识别的支付结果 */
	private static final int PAY_FAILURE = 4000;

	private double totalMoney;
	private int userVenMesID;
	private Button btnPay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UtilScreen.setStatusBar(this);
		UtilScreen.initSystemBar(this);
		setContentView(R.layout.pay);
		totalMoney = getIntent().getDoubleExtra("totalmoney", 0);
		userVenMesID = getIntent().getIntExtra("UserVenMesID", 0);
		// 未支付就离开（返回键、返回箭头）时也要带回结果
		setResult(RESULT_CANCELED, result(PAY_CANCEL));

		TextView title = (TextView) findViewById(R.id.title);
		if (title != null) {
			title.setText("订单支付");
		}
		View back = findViewById(R.id.back_arrow);
		if (back != null) {
			back.setOnClickListener(new GobackListener(this));
		}
		((TextView) findViewById(R.id.money)).setText("￥" + totalMoney + "元");
		btnPay = (Button) findViewById(R.id.btn_pay);
		btnPay.setOnClickListener(payListener);
	}

	private View.OnClickListener payListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Disabling the button stops a second tap from starting another pay thread for the
			// same order; it is never re-enabled because the activity finishes once the result
			// arrives.
			btnPay.setEnabled(false);
			final String orderInfo = "UserVenMesID=" + userVenMesID + "&total_fee=" + totalMoney;
			new Thread() {
				@Override
				public void run() {
					// PayTask.pay blocks until the payment flow ends, which is why it runs on its
					// own thread; setResult and finish are then posted back to the UI thread.
					String payResult = new PayTask(OrderSettlePay.this).pay(orderInfo, true);
					final int status = parseStatus(payResult);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setResult(RESULT_OK, result(status));
							finish();
						}
					});
				}
			}.start();
		}
	};

	/** 取出 "resultStatus={9000};memo={};result={...}" 中的状态码 */
	private static int parseStatus(String payResult) {
		String key = "resultStatus={";
		int start = payResult == null ? -1 : payResult.indexOf(key);
		if (start < 0) {
			return PAY_FAILURE;
		}
		// Example: for "resultStatus={9000};memo={}" start moves past the brace and end stops at
		// the next brace, giving 9000. If no closing brace follows, end is -1 and substring
		// throws; non-numeric text makes parseInt throw. Both are caught and give PAY_FAILURE.
		start += key.length();
		int end = payResult.indexOf('}', start);
		try {
			return Integer.parseInt(payResult.substring(start, end).trim());
		} catch (RuntimeException e) {
			return PAY_FAILURE;
		}
	}

	private Intent result(int code) {
		Intent data = new Intent();
		data.putExtra("Result_Code", code);
		data.putExtra("userVenMesID", userVenMesID);
		return data;
	}
}
