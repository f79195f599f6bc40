/*
 * Checks a phone number and an on-screen picture captcha, then asks a web service to send an SMS
 * code to that number. Once the user confirms the dialog, it opens BindPhoneActivity with the
 * phone and the incoming key extra. CodeUtils supplies the captcha bitmap and its text; realCode
 * holds that text and is replaced whenever the image is tapped or a send fails. The send runs on a
 * background thread that posts the raw response to mHandler for parsing on the main thread.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.belvovio.application.VenuesApp;
import com.belvovio.listener.GobackListener;
import com.belvovio.util.CodeUtils;
import com.belvovio.util.L;
import com.belvovio.util.Tool;
import com.belvovio.util.UtilScreen;
import com.belvovio.util.ViewUtils;
import com.belvovio.util.WebServiceUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @功能描述：验证  1、图形验证码   2、发送短信验证码
 */
public class VerificationActivity extends Activity {
	@ViewInject(id = R.id.back_arrow)
	private ImageView back_arrow;
	/**验证码键入框*/
	@ViewInject(id = R.id.etIdentifyingCode)
	private EditText etIdentifyingCode;
	/**获取验证码的按钮*/
	@ViewInject(id = R.id.btnIdentifyingCode)
	private Button btnIdentifyingCode;
	/**产生的图片验证码*/
	@ViewInject(id = R.id.identifyingCode)
	private ImageView identifyingCode;
	
	@ViewInject(id = R.id.etPhone)
	private EditText etPhone;
	
	
	private Context context;
	/**手机号码*/
	private String phone;
	/**
	 * Text of the displayed captcha, read from CodeUtils right after each createRandomBitmap call
	 * so it matches the image.
	 */
	private String realCode;
	
	/**
	 * Message codes passed from the send thread to mHandler.
	 */
	private final int SUCCESS = 0x111;
	private final int FAILURE = 0x112;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UtilScreen.setStatusBar(this);
		UtilScreen.initSystemBar(this);
		setContentView(R.layout.layout_verification);
		FinalActivity.initInjectedView(this);
		if (!VenuesApp.getInstance().containsName("VerificationActivity")) {
			VenuesApp.getInstance().putActivity("VerificationActivity", this);	
		}		
		context = this;
		GobackListener goback=new GobackListener(this);
		back_arrow.setOnClickListener(goback);
		//获取图形验证码
		identifyingCode.setImageBitmap(CodeUtils.getInstance().createRandomBitmap());
		realCode = CodeUtils.getInstance().getCode();
		identifyingCode.setOnClickListener(imageViewListener);
		btnIdentifyingCode.setOnClickListener(btnIdentifyingCodeLintener);
	}
	
	/**
	 * Empty override, so orientation change requests are ignored.
	 */
	@Override
	public void setRequestedOrientation(int requestedOrientation) {
		//限定只能为竖屏
	}
	
	private View.OnClickListener btnIdentifyingCodeLintener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Kept in a field because the send thread and the confirm callback read it later.
			phone = etPhone.getText().toString().trim();
			String _identifyingCode = etIdentifyingCode.getText().toString().trim();			
			//校验手机号码
			if (Tool.isEmpty(phone)) {
				L.showMessage(context, getString(R.string.phone_no_null));
				ViewUtils.setFocusable(etPhone, true);
			}else if (!Tool.isMobile(phone)) {
				L.showMessage(context, getString(R.string.phone_error));
				ViewUtils.setFocusable(etPhone, true);
			}//校验验证码
			else if (Tool.isEmpty(_identifyingCode)) {
				L.showMessage(context, getString(R.string.code_no_null));
				ViewUtils.setFocusable(etIdentifyingCode, true);
			}else if (!realCode.equalsIgnoreCase(_identifyingCode)) {
				L.showMessage(context, getString(R.string.code_error));
				ViewUtils.setFocusable(etIdentifyingCode, true);
			}else {
				sendIdentifying();
			}			
		}		
	};
	
	private View.OnClickListener imageViewListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			changeCode();
		}
	};
	
	/**
	 * 更换验证码
	 */
	private void changeCode(){
		//产生随机的验证码
		identifyingCode.setImageBitmap(CodeUtils.getInstance().createRandomBitmap());
		realCode = CodeUtils.getInstance().getCode();
		etIdentifyingCode.setText("");
	}
	
	/**
	 * 发送短信验证码
	 */
	private void sendIdentifying(){
		// Only JSONException is caught here; an empty result posts FAILURE.
		new Thread() {
			@Override
			public void run() {
				try {
					JSONObject json = new JSONObject();
					json.put("Phone", phone);
					String result = WebServiceUtils.callWebService("str", json.toString(), "U_SendSMSCode", "U_SendSMSCodeResult");
					if (Tool.isEmpty(result)) {
						mHandler.sendEmptyMessage(FAILURE);
					} else {
						Message msg = mHandler.obtainMessage();
	    				msg.what = SUCCESS;
	    				msg.obj = result;
	    				mHandler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.start();

	}
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				String result = (String) msg.obj;
				L.i(result);
				try {
					JSONObject json = new JSONObject(result);
					// The reply must be a JSON object whose Result string is exactly True; any
					// other value, or a parse error, shows a failure message and draws a new
					// captcha, clearing the typed code.
					if (json.getString("Result").equals("True")) {
						//弹出提示框
						L.showDialog(R.layout.dialog_exit_1, context, "短信验证码已发送至您的手机,请注意查收", false, new L.IDialogClick() {							
							@Override
							public void btnOkListener() {
								// The key is forwarded unchanged from the intent that started this
								// activity.
								String key = VerificationActivity.this.getIntent().getStringExtra("key");
								Intent intent = new Intent(context,BindPhoneActivity.class);
								intent.putExtra("phone", phone);
								intent.putExtra("key", key);
								startActivity(intent);
							}
						});

					} else {
						L.showMessage(context, "获取短信验证码失败");
						changeCode();
					}
				} catch (Exception e) {
					e.printStackTrace();
					L.showMessage(context, "获取短信验证码失败");
					changeCode();
				}
				break;
			// Reached only on an empty response; the captcha stays the same.
			case FAILURE:
				L.showMessage(context, "连接失败，请检查网络");
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		Log.i("Tag", "onDestroy:VerificationActivity");
		// Pairs with the putActivity call in onCreate.
		VenuesApp.getInstance().removeActivity("VerificationActivity", this);
		super.onDestroy();
	}
	
}
