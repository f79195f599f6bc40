/*
 * Opens the app's local SQLite database at version 1 and creates its single userInfo table, whose
 * thirteen columns UserInfoImpl writes and reads by position.
 */
package com.belvovio.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库操作类
 *
 */
public class BaseDao extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "LaiDong.db";
	private static final int VERSION = 1;
	public BaseDao(Context context) {
		super(context, DATABASE_NAME, null, VERSION);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		    //创建userinfo表
			String userinfo="CREATE TABLE userInfo("
					+ "_userId INTEGER NOT NULL,"
					+ "userName VARCHAR(30) NOT NULL,"
					+ "password VARCHAR(20),"
					+ "name VARCHAR(20),"
					+ "nickName VARCHAR(20)," 
					+ "picture VARCHAR(100)," 
					+ "email VARCHAR(50),"
					+ "qq VARCHAR(20)," 
					+ "msn VARCHAR(20)," 
					+ "userType VARCHAR(20)," 
					+ "phone VARCHAR(11)," 
					+ "createTime VARCHAR(20)," 
					+ "state VARCHAR(11))";
			// onCreate runs only when the database file does not exist yet, so editing this
			// statement does not change a table already on the device.
			db.execSQL(userinfo);
			
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
}
