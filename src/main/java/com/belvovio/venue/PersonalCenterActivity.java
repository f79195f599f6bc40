/*
 * Runs the personal-center screen: it shows the signed-in user's avatar and the app version, and
 * routes clicks to the reservation lists, settings, version check and zhuxiao. Any user who is not
 * logged in is sent to VerificationActivity instead. Changing the avatar starts with a popup
 * offering the album or the camera. initFile picks a timestamped path under venuePicture, the
 * system crop intent trims the image, and updateIcon Base64-encodes the file and posts it to the
 * web service on a worker thread. mHandler then applies the returned Picture on the main thread.
 * onPause saves the pending path to path.txt, and onActivityResult reads it back through readFile,
 * so the path outlives the fields if the activity is rebuilt while the camera runs.
 */
package com.belvovio.venue;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvovio.application.VenuesApp;
import com.belvovio.impl.UserInfoImpl;
import com.belvovio.listener.GobackListener;
import com.belvovio.listener.PopupWindowDismissListener;
import com.belvovio.util.CacheUtils;
import com.belvovio.util.Global;
import com.belvovio.util.ExchangeImage;
import com.belvovio.util.L;
import com.belvovio.util.ProgressUtils;
import com.belvovio.util.Tool;
import com.belvovio.util.UpdateManager;
import com.belvovio.util.UtilScreen;
import com.belvovio.util.WebServiceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;
import org.kobjects.base64.Base64;

/**
 * 个人中心类Activity.
 */
public class PersonalCenterActivity extends Activity {

	@ViewInject(id = R.id.title)
	private TextView title;
	@ViewInject(id = R.id.tvVersion)
	private TextView tvVersion;
	@ViewInject(id = R.id.tvVersionCode)
	private TextView tvVersionCode;
	@ViewInject(id = R.id.back_arrow)
	private ImageView back_arrow;
	@ViewInject(id = R.id.headImage)
	private ImageView headImage;
	@ViewInject(id = R.id.zhuxiao)
	private TextView zhuxiao;
	@ViewInject(id = R.id.waitHandle)
	private TextView waitHandle;
	@ViewInject(id = R.id.overHandle)
	private TextView overHandle;
	@ViewInject(id = R.id.personalSetting)
	private TextView personalSetting;
	/**
	 * 本地相册
	 */
	private TextView local_album;
	/**
	 * 相机拍照
	 */
	private TextView camera_photograph;
	/**
	 * 更换头像PopupWindow
	 */
	private PopupWindow avatorPop;
	/**
	 * 取消
	 */
	private TextView cancel;
	/**
	 * Anchor for showAtLocation; updateUserHeading reassigns it from a freshly inflated popup view
	 * on every call.
	 */
	private RelativeLayout pop_layout;
	/**
	 * Local user store; zhuxiao deletes the user row from it, and a successful upload writes the
	 * new picture path into it.
	 */
	private UserInfoImpl userInfoImpl;
	private SharedPreferences sp;
	/**
	 * 拍照保存的图片文件
	 */
	private File tempFile;
	/**
	 * The four request codes (0, 1, 552, 2179) are distinct, which lets onActivityResult tell
	 * camera, album, camera crop and album crop results apart.
	 */
	protected static final int REQUEST_CODE_ALBUM = 1;
	/**
	 * 拍照请求码
	 */
	protected static final int REQUEST_CODE_CAMERA = 0;
	/**
	 * 裁剪请求码
	 */
	private final int PHOTO_REQUEST_CUT = 552;
	private String targeturl;
	private final int ALBUM_CROP = 2179;
	/**
	 * 上传头像成功
	 */
	private final int SUCCESS = 1001;
	/**
	 * 上传头像失败
	 */
	private final int FAILURE = 2002;
	/**
	 * Path of the picture in progress; onPause saves it to path.txt and onActivityResult
	 * overwrites it with what readFile returns.
	 */
	private String fileName = "";
	/**
	 * Album-crop output target set by initFile(1); startAlbumZoom turns it into the crop intent's
	 * "output" Uri.
	 */
	private String tempName = "";
	private String fileDirectory = "";
	private String dateTime;
	/**
	 * The pattern yields 14 digits, which getDateName uses as the leading part of every generated
	 * file name.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
	/**
	 * Filled in onCreate with the app's shared_prefs folder, where zhuxiao deletes user.xml and
	 * data.xml.
	 */
	private String fileDir = "";
	private Context context;
	private VenuesApp app;

	@Override
	@SuppressLint("SdCardPath")
	protected void onCreate(Bundle savedInstanceState) {
		// The status bar calls come before setContentView, and view injection comes after it,
		// because injection looks the ids up in the inflated layout.
		super.onCreate(savedInstanceState);
		UtilScreen.setStatusBar(this);
		UtilScreen.initSystemBar(this);
		setContentView(R.layout.layout_personal_center);
		FinalActivity.initInjectedView(this);
		// Registers only when the name is absent, so a second instance never replaces an entry
		// that is already stored; onDestroy removes it again.
		if (!VenuesApp.getInstance().containsName("PersonalCenterActivity")) {
			VenuesApp.getInstance().putActivity("PersonalCenterActivity", this);
		}
		context = this;
		app = (VenuesApp) getApplicationContext();
		fileDir = "/data/data/" + getPackageName() + "/shared_prefs";
		userInfoImpl = new UserInfoImpl(this);
		title.setText(R.string.personal_center);
		// The label shows "V" followed by whatever Tool.getVersion returns.
		tvVersionCode.setText("当前版本：V" + Tool.getVersion(this));
		initEvents();

		// With no user, the layout's default image stays for now; onResume then swaps in the
		// logged-out drawable.
		if (app.getUserInfo() != null) {
			if (!Tool.isEmpty(app.getUserInfo().getPicture())) {
				// The full image address is Global.SERVICEADD joined directly to the stored
				// relative picture path.
				headImage.setImageBitmap(ExchangeImage.getHttpBitmap(Global.SERVICEADD + app.getUserInfo().getPicture()));
			} else {
				headImage.setImageDrawable(getResources().getDrawable(R.drawable.personal_avatar_unlogin_pressed));
			}
		}
		Log.d("Tag", "onCreate");
	}

	/**
	 * waitHandle and overHandle share one listener, which branches on the clicked view's id.
	 */
	private void initEvents() {
		// 返回事件
		GobackListener goback = new GobackListener(this);
		back_arrow.setOnClickListener(goback);
		// 更换头像事件
		headImage.setOnClickListener(headImageListener);
		// 注销
		zhuxiao.setOnClickListener(zhuxiaoListen);
		// 代处理
		waitHandle.setOnClickListener(reserveListener);
		// 处理结束
		overHandle.setOnClickListener(reserveListener);
		// 个人设置
		personalSetting.setOnClickListener(personalSettingListener);
		// 更新版本
		tvVersion.setOnClickListener(versionListener);
	}



	/**
	 * @Description:创建一个文件专门存储图片,在初始化拍照相册时必须要在后面创建一个文件用来保存图片,否则会报错
	 */
	public void initFile(int source) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// The trailing separator lets the file name be appended directly; mkdirs creates
			// venuePicture if needed, and its return value is ignored.
			String path = Environment.getExternalStorageDirectory() + File.separator + "venuePicture" + File.separator;
			new File(path).mkdirs();
			// Name is "pic", 14 time digits, "11" and four random digits, then ".jpg", so two
			// picks in the same second still differ unless the random parts match.
			fileName = path + "pic" + getDateName() + ".jpg";
			// 先指定保存位置
			if (source == 1) {
				// An album pick only records the target name and folder, while a camera shot needs
				// a File for EXTRA_OUTPUT. If storage is not mounted, neither is set: the camera
				// is then not started, while an album pick still is.
				tempName = fileName;
				fileDirectory = path;
			} else {
				tempFile = new File(fileName);

			}
			Log.i("Tag", "图片路径:" + fileName);
		} else {
			L.showMessage(context, "请插入SD卡");
		}
	}

	/**
	 * Every screen opened this way gets the extra "key" = "personal".
	 */
	private void executeIntent(Class<?> cls) {
		Intent intent = new Intent(context, cls);
		intent.putExtra("key", "personal");
		startActivity(intent);
	}

	/**
	 * 注销
	 */
	private View.OnClickListener zhuxiaoListen = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// On confirmation, zhuxiao deletes the two preference files and the local user row,
			// clears the app's user, returns to MainActivity and finishes.
			if (app.getUserInfo() != null) {
				String content = "确定要注销吗？";
				L.showDialog(R.layout.dialog_exit, PersonalCenterActivity.this, content, true, new L.IDialogClick() {
					public void btnOkListener() {
						// 删除已保存用户信息的xml文件
						File xml = new File(fileDir, "user.xml");
						File xml2 = new File(fileDir, "data.xml");
						if (xml.exists())
							xml.delete();
						if (xml2.exists())
							xml2.delete();
						// Must run before setUserInfo(null) below, since it reads the user ID from
						// the object that is about to be cleared.
						userInfoImpl.deleteUser(app.getUserInfo().getUserID());
						app.setUserInfo(null);
						L.showMessage(context, "已注销");
						startActivity(new Intent(PersonalCenterActivity.this, MainActivity.class));
						finish();
					}
				});
			} else {
				// Without a login the screen hands over to verification and finishes itself, so
				// going back does not return here.
				L.showMessage(context, "您还没有登录,请先接受验证码登录。");
				executeIntent(VerificationActivity.class);
				finish();
			}
		}
	};

	/**
	 * 更换头像
	 */
	private View.OnClickListener headImageListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (app.getUserInfo() == null) {
				L.showMessage(context, "您还没有登录。请先接受验证码登录。");
				executeIntent(VerificationActivity.class);
				finish();
			} else {
				updateUserHeading();
			}
		}
	};

	/**
	 * 设置事件
	 */
	private View.OnClickListener personalSettingListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (app.getUserInfo() != null) {
				executeIntent(PersonalSettingActivity.class);
			} else {
				L.showMessage(context, "您还没有登录,请先接受验证码登录。");
				executeIntent(VerificationActivity.class);
				finish();
			}
		}
	};

	/**
	 * 更新版本
	 */
	private View.OnClickListener versionListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A new manager is built on every click, and it is given tvVersionCode, the label
			// filled in onCreate.
			UpdateManager manager = new UpdateManager(context, tvVersionCode, true);
			manager.checkVersion();
		}
	};

	/**
	 * 代处理和完成处理事件
	 */
	private View.OnClickListener reserveListener = new View.OnClickListener() {
		// One Intent field is shared by both buttons and replaced on every click.
		Intent intent = null;

		@Override
		public void onClick(View v) {

			if (app.getUserInfo() != null) {
				// Any view id other than waitHandle or overHandle falls through without starting
				// anything.
				switch (v.getId()) {
				case R.id.waitHandle:
					intent = new Intent(PersonalCenterActivity.this, MyReserveActivity.class);
					intent.putExtra("reserve", "waitReserve");
					startActivity(intent);
					break;
				case R.id.overHandle:
					intent = new Intent(PersonalCenterActivity.this, MyReserveActivity.class);
					intent.putExtra("reserve", "overReserve");
					startActivity(intent);
					break;
				}
			} else {
				L.showMessage(context, "您还没有登录，请先接受验证码登录。");
				executeIntent(VerificationActivity.class);
				finish();
			}
		}
	};

	/**
	 * 更换头像的PopupWInodw
	 */
	public void updateUserHeading() {
		// Every call inflates a new popup view and rebinds the four popup fields to it, so they
		// always refer to the popup most recently shown.
		View view = LayoutInflater.from(context).inflate(R.layout.layout_pop_showavator, null);
		local_album = (TextView) view.findViewById(R.id.local_album);
		camera_photograph = (TextView) view.findViewById(R.id.camera_photograph);
		cancel = (TextView) view.findViewById(R.id.cancel);
		pop_layout = (RelativeLayout) view.findViewById(R.id.pop_layout);
		// 点击取消事件
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				avatorPop.dismiss();
			}
		});
		// 点击本地相册事件
		local_album.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// initFile(1) sets tempName, which startAlbumZoom later uses as the crop output.
				initFile(1);
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, REQUEST_CODE_ALBUM);
			}
		});
		// 点击拍照按钮事件
		camera_photograph.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Cleared first, so that the check after initFile sees missing storage instead of
				// a file left over from an earlier shot.
				tempFile = null;
				initFile(2);
				// Without storage there is nowhere for the photo to go.
				if (tempFile == null) {
					return;
				}
				Intent camera = new Intent("android.media.action.IMAGE_CAPTURE");
				camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
				startActivityForResult(camera, REQUEST_CODE_CAMERA);
			}
		});
		// 获取屏幕宽度，按屏幕分辨率适配popwindow
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int mScreenWidth = metric.widthPixels; // 宽度
		// The 600 px height and screen width passed here are replaced by the setWidth and
		// setHeight calls below.
		avatorPop = new PopupWindow(view, mScreenWidth, 600);
		avatorPop.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Together with setOutsideTouchable(true), a tap outside the popup closes it and
				// consumes the event.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					avatorPop.dismiss();
					return true;
				}

				return false;
			}
		});
		// The listener gets 1f, the counterpart of the 0.7f that Tool.setWindowAlpha applies once
		// the popup is shown.
		avatorPop.setOnDismissListener(new PopupWindowDismissListener(this, 1f));
		// These values override the 600 px height and screen width passed to the constructor.
		avatorPop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		avatorPop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		avatorPop.setTouchable(true);
		avatorPop.setFocusable(true);
		avatorPop.setOutsideTouchable(true);
		avatorPop.setBackgroundDrawable(new BitmapDrawable());
		avatorPop.setAnimationStyle(R.style.Animations_GrowFromBottom);
		// Shown at the bottom of the window, shifted 10 px on the x axis.
		avatorPop.showAtLocation(pop_layout, Gravity.BOTTOM, 10, 0);
		Tool.setWindowAlpha(this, 0.7f);
	}

	/**
	 * 回调函数
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled; a cancelled pick, photo or crop leaves the popup and the
		// avatar unchanged.
		switch (resultCode) {
		case RESULT_OK:
			// Restored from path.txt because the fields may be lost if the activity is recreated
			// while another app is in front; readFile yields "" for any path outside venuePicture.
			fileName = readFile();
			switch (requestCode) {
			// 来自相机
			case REQUEST_CODE_CAMERA:
				// After recreation tempFile is null, so it is rebuilt from the restored name.
				if (tempFile == null) {
					tempFile = new File(fileName);
				}
				startPhotoZoom(Uri.fromFile(tempFile));
				break;
			// 来自相册
			case REQUEST_CODE_ALBUM:
				startAlbumZoom(data.getData());
				break;
			// The camera crop wrote over its own input file, so the restored fileName now holds
			// the cropped image to upload.
			case PHOTO_REQUEST_CUT:
				if (avatorPop != null) {
					avatorPop.dismiss();
				}
				// An empty name, from a missing path.txt or a path outside venuePicture, means
				// nothing is uploaded.
				if (!Tool.isEmpty(fileName)) {
					updateIcon(fileName);
				}
				break;
			// The album crop uploads the returned "data" bitmap re-saved to the cache, not the
			// tempName output file.
			case ALBUM_CROP:// 剪切
				if (!Tool.isNull(data)) {
					Bitmap photo = data.getExtras().getParcelable("data");
					String _path = saveToSdCard(photo);
					if (avatorPop != null) {
						avatorPop.dismiss();
					}
					updateIcon(_path);
				}
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 裁剪 相机拍照
	 */
	private void startPhotoZoom(Uri uri) {
		// Input and "output" are the same Uri, so the square 300x300 crop replaces the photo in
		// place.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
		intent.putExtra("output", uri);
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例，这里设置正方形
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 300);
		// 按照指定打个大小裁剪
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/**
	 * @Description:相册
	 * @Title:startAlbumZoom
	 * @param uri
	 * @return:void
	 */
	private void startAlbumZoom(Uri uri) {
		// 调用系统裁剪功能
		// 创建新的文件来保存裁剪过的文件
		Intent intent = new Intent("com.android.camera.action.CROP"); // 调用系统裁剪功能
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 按照指定大小剪切图片
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		// If storage was not mounted when the album was opened, tempName holds "" or an earlier
		// value.
		intent.putExtra("output", Uri.fromFile(new File(tempName)));
		intent.putExtra("return-data", true);
		// 指定裁剪后的文件到先前存储的路径
		startActivityForResult(intent, ALBUM_CROP);
	}

	/**
	 * 压缩大小
	 */
	private Bitmap compressImageFromFile(String srcPath) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true;// 只读边,不读内容
		@SuppressWarnings("unused")
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);

		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;

		float hh = 800f;// 设置高度为800f
		float ww = 480f;// 设置宽度为480f
		// 缩放比,由于是固定比例缩放,只用高或者宽其中一个数据进行计算即可
		int be = 1;// be=1表示不缩放
		// Example: 1920x1080 gives w > h and w > 480, so be = (int)(1920/480) = 4; 1080x1920 gives
		// be = (int)(1920/800) = 2; a square image matches neither branch and keeps be = 1.
		if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
			be = (int) (newOpts.outHeight / hh);
		}
		if (be <= 0)
			be = 1;
		newOpts.inSampleSize = be;// 设置缩放比例
		// 重新进行读入内存
		newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		newOpts.inPurgeable = true;// 同时设置才会有效
		newOpts.inInputShareable = true;// 当系统内存不足时可以回收
		bitmap = BitmapFactory.decodeFile(srcPath, newOpts);

		return bitmap;
	}

	/**
	 * 保存剪切后的Bitmap到SD卡
	 */
	public String saveToSdCard(Bitmap bitmap) {
		// The file name is the cache folder plus getDateName() plus "_11", with no extension.
		String files = CacheUtils.getCacheDirectory(context, true, "pic") + getDateName() + "_11";
		File file = new File(files);
		try {
			FileOutputStream out = new FileOutputStream(file);
			if (bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out)) {
				out.flush();
				out.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// If the file cannot be opened, the path is still returned; readFileByBytes then yields
		// null and updateIcon reports FAILURE.
		return file.getAbsolutePath();
	}

	/**
	 * Convert file to byte[]
	 */
	public byte[] readFileByBytes(String fileName) {
		// Reads in 1024-byte chunks, so a 2500-byte file takes reads of 1024, 1024 and 452; any
		// IOException, including a missing file, returns null.
		File file = new File(fileName);
		InputStream in = null;
		byte[] tempbytes = null;
		try {
			System.out.println("以字节为单位读取文件内容，一次读一个字节：");
			ByteArrayOutputStream baop = new ByteArrayOutputStream();
			in = new FileInputStream(file);
			// 一次读多个字节
			byte[] tempbytes2 = new byte[1024];
			int byteread = 0;
			while ((byteread = in.read(tempbytes2)) != -1) {
				baop.write(tempbytes2, 0, byteread);
			}
			tempbytes = baop.toByteArray();
			in.close();
			baop.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return tempbytes;
	}

	/**
	 * update the icon on the web server.
	 */
	private void updateIcon(final String targeturl) {
		System.out.println("更新头像当前正要上传到服务器端的图片路径 是：" + targeturl);
		byte[] byt = readFileByBytes(targeturl);
		// No picture was saved: there is nothing to send.
		if (byt == null) {
			mHandler.sendEmptyMessage(FAILURE);
			return;
		}
		// Base64 grows the data by a third: 3000 bytes become 4000 characters, all encoded on the
		// calling thread before the dialog opens.
		final String dataPicture = Base64.encode(byt);
		ProgressUtils.showProgressDialog(context);
		// The web call runs off the main thread, and results go back through mHandler because
		// views may only be changed on the main thread.
		new Thread() {
			public void run() {
				try {
					JSONObject json = new JSONObject();
					json.put("UserID", app.getUserInfo().getUserID());
					json.put("Image", dataPicture);
					String result = WebServiceUtils.callWebService("str", json.toString(), "U_UpdateUserImg", "U_UpdateUserImgResult");
					// An empty reply counts as failure; any other reply is passed on as the
					// message object for mHandler to parse.
					if (Tool.isEmpty(result)) {
						mHandler.sendEmptyMessage(FAILURE);
					} else {
						Message msg = mHandler.obtainMessage();
						msg.what = SUCCESS;
						msg.obj = result;
						mHandler.sendMessage(msg);
					}

				} catch (JSONException e) {
					// A JSONException sends no message at all, but the finally block still closes
					// the progress dialog.
					e.printStackTrace();
				} finally {
					ProgressUtils.cancelProgressDialog();
				}
			}
		}.start();
	}

	/**
	 * 结果返回.
	 */
	private Handler mHandler = new Handler() {
		// The handler is created while the activity is being built, so its messages are handled on
		// the main thread.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				String result = (String) msg.obj;
				L.i("更新用户头像结果是：" + result);
				try {
					JSONObject json = new JSONObject(result);
					// Expects a "Picture" key in the reply; if it is missing, the JSONException is
					// caught and the avatar stays as it was.
					String Picture = json.getString("Picture");
					app.getUserInfo().setPicture(Picture);
					userInfoImpl.updateHeadImg(Picture, app.getUserInfo().getUserID());
					ImageLoader.getInstance().displayImage(Global.SERVICEADD + Tool.subString(Picture), headImage, VenuesApp.options1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case FAILURE:
				L.showMessage(context, "更新失败");
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Runs every time the screen returns to the front, for example after
		// PersonalSettingActivity, so a changed picture is shown.
		if (app.getUserInfo() != null) {
			// 防止加载耗时
			if (app.getUserInfo().getPicture() != null){
				ImageLoader.getInstance().displayImage(Global.SERVICEADD + app.getUserInfo().getPicture(), headImage, VenuesApp.options1);
			}
				
		} else {
			headImage.setImageDrawable(getResources().getDrawable(R.drawable.personal_avatar_unlogin_pressed));
		}
	}

	/**
	 * 获取系统时间.
	 */
	public String getDateName() {

		// The int 11 is appended as the text "11", and the random part falls between 1000 and
		// 9999, giving 20 characters in all.
		return sdf.format(new Date()) + 11 + (int) (Math.random() * (9000) + 1000);

	}

	/**
	 * The empty body means any request to change this activity's orientation has no effect.
	 */
	@Override
	public void setRequestedOrientation(int requestedOrientation) {

	}

	@Override
	protected void onDestroy() {
		Log.i("Tag", "PersonalCenter onDestroy");
		// Removes the registration made in onCreate.
		VenuesApp.getInstance().removeActivity("PersonalCenterActivity", this);
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onPause() {
		// Writes on every pause, including when the camera or crop screen opens, and even when
		// fileName is still "".
		writeFile(fileName);
		Log.i("Tag", "onPause");
		super.onPause();
	}

	/**
	 * 获取SD卡的根目录
	 */
	public static String getSDCardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * 将文本内容写入到SDCard文件
	 * 
	 * @param fileName
	 */
	private void writeFile(String fileName) {
		FileWriter fileWriter = null;
		BufferedWriter bufferedWriter = null;
		try {
			// One fixed file, path.txt, at the root of external storage; FileWriter truncates it
			// on each write.
			String path = getSDCardPath() + File.separator + "path" + ".txt";
			fileWriter = new FileWriter(path);
			bufferedWriter = new BufferedWriter(fileWriter);
			bufferedWriter.write(fileName);
			bufferedWriter.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (bufferedWriter != null)
					bufferedWriter.close();
				if (fileWriter != null)
					fileWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 读取sdcard当中的文本内容,以字符串的类型返回
	 * 
	 * @return
	 */
	private String readFile() {
		// Lines are joined with no separator, and any exception, such as a missing file, leaves
		// the buffer empty so "" is returned.
		BufferedReader reader = null;
		FileReader fileReader = null;
		String fileName = null;
		StringBuffer sb = new StringBuffer();
		try {
			fileName = getSDCardPath() + File.separator + "path" + ".txt";
			fileReader = new FileReader(new File(fileName));
			reader = new BufferedReader(fileReader);
			String tmp = null;
			while ((tmp = reader.readLine()) != null) {
				sb.append(tmp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (reader != null)
					reader.close();
				if (fileReader != null)
					fileReader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		String path = sb.toString();
		return isInPictureDir(path) ? path : "";
	}

	/**
	 * 判断路径是否位于图片保存目录下
	 */
	private boolean isInPictureDir(String path) {
		// A null or empty path is never accepted.
		if (path == null || path.length() == 0) {
			return false;
		}
		try {
			// Canonical paths resolve ".." and symlinks, so "venuePicture/../x" is rejected, and
			// the trailing separator stops a sibling such as "venuePicture2" from matching.
			String base = new File(Environment.getExternalStorageDirectory(), "venuePicture").getCanonicalPath() + File.separator;
			return new File(path).getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}


}
