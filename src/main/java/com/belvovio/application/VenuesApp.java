/*
 * Holds process-wide state: a static handle to itself, the logged-in user, and a name-to-activity
 * registry that screens use to check for, finish or drop one another. onCreate sets the handle, so
 * getInstance returns null before it runs. It then starts the universal image loader fresh and
 * restores the user whose id is saved under "UserID" in the "user" preferences, reading that user
 * from the local database.
 */
package com.belvovio.application;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;

import com.belvovio.entity.UserInfo;
import com.belvovio.impl.UserInfoImpl;
import com.belvovio.venue.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用程序类：保存登录用户、按名称管理打开的Activity、初始化图片加载器
 */
public class VenuesApp extends Application {

	private static VenuesApp instance;

	/** 图片显示选项：加载中、地址为空、加载失败时都显示 img01，并缓存到内存和磁盘 */
	public static final DisplayImageOptions options1 = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.img01)
			.showImageForEmptyUri(R.drawable.img01)
			.showImageOnFail(R.drawable.img01)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.build();

	/** 按名称登记的Activity */
	private Map<String, Activity> activities = new HashMap<String, Activity>();

	/** 当前登录用户，未登录为 null */
	private UserInfo userInfo;

	public static VenuesApp getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// 同一进程中应用可能被创建多次（如测试宿主），每个实例使用自己的配置
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// 恢复上次登录的用户：BindPhoneActivity 把 UserID 存在 "user" 中，用户存在本地数据库
		SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
		if (sp.contains("UserID")) {
			// The 0 default is never used because contains has just confirmed the key exists.
			int userId = sp.getInt("UserID", 0);
			setUserInfo(new UserInfoImpl(this).getUserByUserId(String.valueOf(userId)));
		}
	}

	/**
	 * 是否已登记该名称的、仍然打开的Activity
	 */
	public boolean containsName(String name) {
		Activity activity = activities.get(name);
		// An activity that is already finishing counts as absent, so a caller can register a
		// replacement under the same name.
		return activity != null && !activity.isFinishing();
	}

	public void putActivity(String name, Activity activity) {
		activities.put(name, activity);
	}

	/**
	 * 该名称登记的正是这个Activity时移除它（Activity销毁时调用）
	 */
	public void removeActivity(String name, Activity activity) {
		// Comparing by identity means a late destroy call from an older instance cannot remove a
		// newer activity registered under the same name.
		if (activities.get(name) == activity) {
			activities.remove(name);
		}
	}

	/**
	 * 关闭并移除该名称的Activity
	 */
	public void destoryActivity(String name) {
		// The entry is removed before finish, so when the activity later calls removeActivity
		// during its destruction, it finds no entry of its own and the map is left alone.
		Activity activity = activities.remove(name);
		if (activity != null) {
			activity.finish();
		}
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
}
