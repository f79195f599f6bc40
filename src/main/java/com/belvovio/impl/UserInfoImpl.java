/*
 * Stores and reads user records in the local userInfo table through the BaseDao helper made once
 * per instance. Each method opens the database, runs one statement and closes it again, so no
 * connection is held between calls.
 */
package com.belvovio.impl;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belvovio.entity.UserInfo;
import com.belvovio.util.BaseDao;

public class UserInfoImpl {
	private BaseDao baseDao;
	public UserInfoImpl(Context context){
		baseDao=new BaseDao(context);
	}
	/**
	 * 添加用户信息到本地数据库
	 * @param user
	 */
	public void insertUser(UserInfo user){
		SQLiteDatabase db=baseDao.getReadableDatabase();
		// Values are bound by position, so this array must follow the thirteen-column order that
		// BaseDao creates. The table has no key, so inserting the same user ID twice leaves two
		// rows.
		db.execSQL("INSERT INTO userInfo values(?,?,?,?,?,?,?,?,?,?,?,?,?)",new Object[]{user.getUserID(),user.getUserName(),user.getPassword(),user.getName(),user.getNickName(),user.getPicture(),user.getEmail(),user.getQQ(),user.getMsn(),user.getUserType(),user.getPhone(),user.getCreateTime(),user.getState()});
		db.close();
	}
	
	/**
	 * 删除本地数据库的用户
	 * @param userId
	 */
	public void deleteUser(int userId){
		SQLiteDatabase db=baseDao.getReadableDatabase();
		db.execSQL("delete from userInfo where _userId=?",new Object[]{userId});
		db.close();
	}
	
	/**
	 * 更新用户信息（昵称、密码、邮箱、QQ、MSN）
	 * @param userInfo
	 */
	public void updateUser(UserInfo userInfo){
		SQLiteDatabase db=baseDao.getReadableDatabase();
		// Other columns keep their values, and an ID with no matching row changes nothing and
		// raises no error.
		db.execSQL("update userInfo set nickName=?,password=?, email=?,qq=?,msn=? where _userId=?",new Object[]{userInfo.getNickName(),userInfo.getPassword(),userInfo.getEmail(),userInfo.getQQ(),userInfo.getMsn(),userInfo.getUserID()});
		db.close();
	}
	
	/**
	 * 更新头像
	 * @param imgPath
	 * @param userId
	 */
	public void updateHeadImg(String imgPath,int userId){
		SQLiteDatabase db=baseDao.getReadableDatabase();
		db.execSQL("update userInfo set picture=? where _userId=?",new Object[]{imgPath,userId});
		db.close();
	}
	
	/**
	 * 根据用户id获取用户
	 * @param userId
	 * @return
	 */
    public UserInfo getUserByUserId(String userId){
    	UserInfo userInfo=null;
    	SQLiteDatabase db=baseDao.getReadableDatabase();
    	Cursor cursor=db.rawQuery("SELECT * FROM userInfo WHERE _userId=?", new String[]{userId});
    	// The body runs at most once. On an empty result moveToFirst is false and null is
    	// returned; otherwise the break stops after the first row, so with duplicate IDs only one
    	// row comes back.
    	while(cursor.moveToFirst()){
    		// Indexes 0 to 12 follow the CREATE TABLE column order in BaseDao.
    		int _userId=cursor.getInt(0);
    		String _userName=cursor.getString(1);
    		String _password=cursor.getString(2);
    		String _name=cursor.getString(3);
    		String _nickName=cursor.getString(4);
    		String _picture=cursor.getString(5);
    		String _email=cursor.getString(6);
    		String _qq=cursor.getString(7);
    		String _msn=cursor.getString(8);
    		String _userType=cursor.getString(9);
    		String _phone=cursor.getString(10);	
    		String _createTime=cursor.getString(11);
    		String _state=cursor.getString(12);
    		userInfo=new UserInfo(_userId,_userName, _password, _name, _nickName,_picture, _email, _qq, _msn, _userType, _phone, _createTime, _state);
    		break;
    		
    	}
    	cursor.close();
    	db.close();
    	return userInfo;
    }
}
