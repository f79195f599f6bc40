/*
 * Lets the signed-in user edit their nickname, password, email, QQ and blog values and send them
 * to the server. onCreate binds the views, registers the activity with the app and fills the
 * fields from the app's cached user info through init. The save listener checks the email, builds
 * a JSON body and calls the web service on a background thread. That thread posts SUCCESS with the
 * raw result, or FAILURE when the result is empty, to mHandler on the main thread. There a reply
 * whose "Success" is "True" writes the edited values back into the cached user and local storage
 * before the screen closes.
 */
package com.belvovio.venue;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvovio.application.VenuesApp;
import com.belvovio.impl.UserInfoImpl;
import com.belvovio.listener.GobackListener;
import com.belvovio.util.L;
import com.belvovio.util.ProgressUtils;
import com.belvovio.util.Tool;
import com.belvovio.util.UtilScreen;
import com.belvovio.util.ViewUtils;
import com.belvovio.util.WebServiceUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人设置
 */
public class PersonalSettingActivity extends Activity{
	private VenuesApp app;
	private Context context;
	private UserInfoImpl userInfoImpl;
	/**
	 * Message codes shared by the worker thread and mHandler; both sides must use the same values.
	 */
	private final int SUCCESS = 1001;
	private final int FAILURE = 2002;
	@ViewInject(id=R.id.back_arrow)
	private ImageView back_arrow;
	@ViewInject(id=R.id.title)
	private TextView title;
	
	@ViewInject(id=R.id.nickname) private EditText nickname;
	@ViewInject(id=R.id.pwd) private EditText pwd;
	@ViewInject(id=R.id.email) private EditText email;
	@ViewInject(id=R.id.qq) private EditText qq;
	@ViewInject(id=R.id.blog) private EditText blog;
	
	@ViewInject(id=R.id.save) private Button save;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UtilScreen.setStatusBar(this);
        UtilScreen.initSystemBar(this);
		setContentView(R.layout.layout_personal_setting);
		// Runs after setContentView because the annotated views are looked up in this layout.
		FinalActivity.initInjectedView(this);
		context = this;
		// Registers only once under this name, so re-creating the screen adds no second entry.
		if(!VenuesApp.getInstance().containsName("PersonalSettingActivity"))
			VenuesApp.getInstance().putActivity("PersonalSettingActivity", this);
		app = (VenuesApp) getApplicationContext();
		userInfoImpl = new UserInfoImpl(this);
		
		title.setText(R.string.personal_setting);
		GobackListener goback = new GobackListener(this);
		back_arrow.setOnClickListener(goback);
		save.setOnClickListener(saveListener);
		init();
	}
	
	/**
	 * 初始化个人设置
	 */
	public void init(){
		// With no cached user the fields stay empty; the blog field shows the stored MSN value.
		if(null!=app.getUserInfo()){
			nickname.setText(app.getUserInfo().getNickName());
			pwd.setText(app.getUserInfo().getPassword());
			email.setText(app.getUserInfo().getEmail());
			qq.setText(app.getUserInfo().getQQ());
			blog.setText(app.getUserInfo().getMsn());
		}
	}
	@Override
	public void setRequestedOrientation(int requestedOrientation) {
	}
	/**
	 * 保存设置
	 */
	private View.OnClickListener saveListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final String _nickname = nickname.getText().toString().trim();
			final String _pwd = pwd.getText().toString().trim();
			final String _email = email.getText().toString().trim();
			final String _qq = qq.getText().toString().trim();
			final String _blog = blog.getText().toString().trim();
			
			// An invalid email stops here: a message is shown, email gets focus and nothing is
			// sent.
			if(!Tool.checkEmail(_email)){
				L.showMessage(context, getString(R.string.email_no_right));
				ViewUtils.setFocusable(email, true);
			}else{
				final JSONObject json = new JSONObject();
				try {
					// With no cached user nothing is sent and no progress dialog appears.
					if(app.getUserInfo() != null){
						json.put("UserID", app.getUserInfo().getUserID());
						json.put("NickName", _nickname);
						json.put("Password", _pwd);
						json.put("Email", _email);
						json.put("QQ", _qq);
						json.put("MSN", _blog);
						L.i("personalSetting:"+app.getUserInfo().getUserID());
						ProgressUtils.showProgressDialog(context, "正在提交数据...");
						new Thread(){
							public void run() {
								// A blocking network call, hence the thread; the result goes to
								// the main thread through mHandler because views may only be
								// touched there.
								String result = WebServiceUtils.callWebService("str", json.toString(), "U_UpdateUserInfo", "U_UpdateUserInfoResult");
								System.out.println("result:"+result);
								if(Tool.isEmpty(result))
									mHandler.sendEmptyMessage(FAILURE);
								else{
									Message msg = mHandler.obtainMessage();
									msg.what = SUCCESS;
									msg.obj = result;
									mHandler.sendMessage(msg);
								}
							};
						}.start();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ProgressUtils.cancelProgressDialog();
				}
			}
		}
	};
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The dialog is closed first, whatever the message.
			ProgressUtils.cancelProgressDialog();
			switch (msg.what) {
			case SUCCESS:
				try {
					String result = (String) msg.obj;
					System.out.println(result);
					JSONObject json = new JSONObject(result);
					// Any "Success" other than "True", ignoring case, shows the server's "Error"
					// text; a non-JSON reply or a missing key falls to the catch and shows the
					// generic failure.
					if(json.getString("Success").equalsIgnoreCase("True")){
						L.showMessage(context, getString(R.string.setting_success));
						// Must run before clear, because setUpdateUser reads the field contents
						// that clear empties.
						setUpdateUser();
						finish();
						clear();
					}else
						L.showMessage(context, json.getString("Error"));
				} catch (JSONException e) {
					e.printStackTrace();
					L.showMessage(context, getString(R.string.setting_failure));
				}
				break;
			case FAILURE:
				L.showMessage(context, getString(R.string.setting_failure));
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 更新本地用户信息
	 */
	public void setUpdateUser(){
		// Copies the trimmed field values into the shared user object, with blog going to MSN,
		// then saves it through userInfoImpl. The cached user is non-null here because a request
		// is only sent when it exists.
		app.getUserInfo().setNickName(nickname.getText().toString().trim());
		app.getUserInfo().setPassword(pwd.getText().toString().trim());
		app.getUserInfo().setEmail(email.getText().toString().trim());
		app.getUserInfo().setQQ(qq.getText().toString().trim());
		app.getUserInfo().setMsn(blog.getText().toString().trim());
		userInfoImpl.updateUser(app.getUserInfo());
	}
	
	/**
	 * 清空文本框
	 */
	private void clear(){
		nickname.setText("");
		pwd.setText("");
		email.setText("");
		qq.setText("");
		blog.setText("");
	}
}
