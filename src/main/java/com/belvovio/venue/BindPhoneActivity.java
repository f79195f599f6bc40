/*
 * Checks an SMS code the user typed against the U_GetUserInfoByPhone_SMSCode service for the phone
 * number passed in the launching intent. On success it stores the returned user and opens the
 * screen chosen by the "key" extra. The button listener rejects an empty code, and otherwise
 * verifyIdentifying sends {"Phone","SMS"} from a background thread. mHandler receives the reply on
 * the main thread, builds a UserInfo, saves it through UserInfoImpl and VenuesApp, and writes
 * UserID to the "user" preferences. It then asks VenuesApp to destroy VerificationActivity and
 * finishes this activity.
 */
package com.belvovio.venue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.belvovio.application.VenuesApp;
import com.belvovio.entity.UserInfo;
import com.belvovio.impl.UserInfoImpl;
import com.belvovio.listener.GobackListener;
import com.belvovio.util.L;
import com.belvovio.util.Tool;
import com.belvovio.util.UtilScreen;
import com.belvovio.util.ViewUtils;
import com.belvovio.util.WebServiceUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneActivity extends Activity {
	
	private Context context;
	private VenuesApp app;
	private UserInfoImpl userInfoImpl;
	private SharedPreferences sp;
	private Intent intent;
	
	/**
	 * Read once in onCreate from the launching intent and sent as "Phone" in the request.
	 */
	private String phone;
	/**
	 * Chooses where to go after success: "chooseVenue", "personal" or "main", compared
	 * case-insensitively. Any other value starts nothing, but the activity still finishes.
	 */
	private String key;
	
	@ViewInject(id=R.id.back_arrow)
	private ImageView back_arrow;
	
	private final int USER_VERIFICATION = 0x112;
	private final int FAILURE = 0x113;
	
	@ViewInject(id=R.id.etIdentifyingCode)
	private EditText etIdentifyingCode;
	@ViewInject(id=R.id.btnVerification)
	private Button btnVerification;
	
	/**
	 * Set by the click listener on the main thread before the worker thread starts, and then read
	 * by that thread.
	 */
	private String verificationCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UtilScreen.setStatusBar(this);
		UtilScreen.initSystemBar(this);		
		setContentView(R.layout.layout_bindphone);
		FinalActivity.initInjectedView(this);
		
		context = this;
		
		if(!VenuesApp.getInstance().containsName("BindPhoneActivity"))
			VenuesApp.getInstance().putActivity("BindPhoneActivity", this);
		
		app = (VenuesApp) getApplicationContext();
		userInfoImpl = new UserInfoImpl(this);
		
		
		GobackListener goback = new GobackListener(this);
		back_arrow.setOnClickListener(goback);
		
		intent = getIntent();
		phone = intent.getStringExtra("phone");
		key = intent.getStringExtra("key");
		
		btnVerification.setOnClickListener(verificationcodeLintener);
	}
	
	@Override
	public void setRequestedOrientation(int requestedOrientation) {
	}
	
	
	private void executeIntent(Class<?> cls){
		Intent intent = new Intent(context, cls);
		startActivity(intent);
	}
	
	/**
	 * 验证码监听
	 */
	private View.OnClickListener verificationcodeLintener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			verificationCode = etIdentifyingCode.getText().toString().trim();
			// The input is trimmed first, so a code of only spaces counts as empty. In that case a
			// message is shown, the field regains focus and no request is sent.
			if(Tool.isEmpty(verificationCode)){
				L.showMessage(BindPhoneActivity.this, getString(R.string.code_no_null));
				ViewUtils.setFocusable(etIdentifyingCode, true);
			}else{
				verifyIdentifying();
			}
		}
	};
	
	/**
	 * 验证短信验证码
	 */
	private void verifyIdentifying(){
		new Thread(){
			public void run(){
				try{
					JSONObject  json = new JSONObject();
					json.put("Phone", phone);
					json.put("SMS", verificationCode);
					// The service receives the JSON string and its reply is read from the
					// "U_GetUserInfoByPhone_SMSCodeResult" field. An empty reply maps to FAILURE.
					String result = WebServiceUtils.callWebService("str", json.toString(), "U_GetUserInfoByPhone_SMSCode", "U_GetUserInfoByPhone_SMSCodeResult");
					if(Tool.isEmpty(result)){
						mHandler.sendEmptyMessage(FAILURE);
					}else{
						Message msg = mHandler.obtainMessage();
						msg.what = USER_VERIFICATION;
						msg.obj = result;
						mHandler.sendMessage(msg);
					}
				}catch(JSONException e){
					L.i("错误信息："+e.getMessage());
				}
			}
		}.start();
	}
	
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case USER_VERIFICATION:
				String result = (String) msg.obj;
				try{
					JSONObject json = new JSONObject(result);
					if(json.length() > 0){
						// optString returns "" for a missing key, so only an explicit "False" in
						// any case stops here. The server's Error text is then shown and the user
						// stays on this screen to try again.
						if(json.optString("Success").equalsIgnoreCase("False")){
							L.showMessage(context, json.getString("Error"));
							return;
						}
						
						UserInfo user = new UserInfo();
						user.setUserID(json.getInt("UserID"));
						user.setUserName(json.getString("UserName"));
						// Optional fields that are missing or empty are stored as null rather than
						// "". Required fields use getString, which throws if a field is absent, so
						// such a reply is caught below and nothing is saved.
						if(!Tool.isEmpty(json.optString("password"))){
							user.setPassword(json.getString("password"));
						}else{
							user.setPassword(null);
						}
						user.setName(json.getString("Name"));
						user.setNickName(json.getString("Nickname"));
						if(!Tool.isEmpty(json.optString("Picture"))){
							user.setPicture(json.getString("Picture"));
						}else{
							user.setPicture(null);
						}
						if(!Tool.isEmpty(json.optString("Email"))){
							user.setEmail(json.getString("Email"));
						}else{
							user.setEmail(null);
						}
						if(!Tool.isEmpty(json.optString("QQ"))){
							user.setQQ(json.getString("QQ"));
						}else{
							user.setQQ(null);
						}
						if(!Tool.isEmpty(json.optString("MSN"))){
							user.setMsn(json.getString("MSN"));
						}else{
							user.setMsn(null);
						}
						user.setPhone(json.getString("Phone"));
						user.setUserType(json.getString("UserType"));
						user.setCreateTime(json.getString("CreaterTime"));
						user.setState(json.getString("State"));
						userInfoImpl.insertUser(user);
						
						
						app.setUserInfo(user);
						
						// Only UserID is persisted here, and commit writes it synchronously before
						// navigation starts.
						sp = getSharedPreferences("user", Context.MODE_PRIVATE);
						SharedPreferences.Editor spe = sp.edit();
						spe.putInt("UserID", user.getUserID());
						spe.commit();
						
						// When key is null, equalsIgnoreCase throws, so the outer catch prints the
						// error and no navigation happens.
						if(key.equalsIgnoreCase("chooseVenue")){
							L.showMessage(context, "验证成功");
							executeIntent(WaitreplyActivity.class);
						}else if(key.equalsIgnoreCase("personal")){
							L.showMessage(context, "验证成功");
							executeIntent(PersonalCenterActivity.class);
						}else if(key.equalsIgnoreCase("main")){
							L.showMessage(context, "验证成功");
							executeIntent(MainActivity.class);
						}
						
						// Runs for every key value after the user is saved, so neither the
						// verification screen nor this one is left behind the new screen.
						VenuesApp.getInstance().destoryActivity("VerificationActivity");
						finish();
					}else{
						// An empty reply object leads back to VerificationActivity to request a
						// new code.
						L.showMessage(BindPhoneActivity.this, "短信验证码获取失败，请重新获取");
						// Unlike the success path, this activity is not finished, so it stays
						// beneath the new VerificationActivity.
						executeIntent(VerificationActivity.class);
						return;
					}
					
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
				
			case FAILURE:
				// Reached only when the service returned an empty result.
				L.showMessage(BindPhoneActivity.this, "连接失败,请检查网络");
				break;
			default:
				break;
			}
		};
	};
}
