/*
 * Data holder for a user account: id, login name, password, real name, nickname, picture, email,
 * qq, msn, user type, phone, creation time and state. Every field has a getter and a setter; the
 * qq accessors are spelled getQQ and setQQ. VenuesApp keeps one instance as the logged-in user and
 * loads it from the local database by id.
 */
package com.belvovio.entity;

/**
 * 用户信息
 */
public class UserInfo {
	private int userID;
	private String userName;
	private String password;
	private String name;
	private String nickName;
	private String picture;
	private String email;
	private String qq;
	private String msn;
	private String userType;
	private String phone;
	private String createTime;
	private String state;

	/**
	 * Leaves every string field null and the id 0, to be filled through the setters.
	 */
	public UserInfo() {
	}

	/**
	 * All thirteen arguments are positional and twelve of them are strings, so two swapped string
	 * arguments still compile and land in the wrong fields; the order is the field order above.
	 */
	public UserInfo(int userID, String userName, String password, String name, String nickName, String picture, String email, String qq, String msn, String userType, String phone, String createTime, String state) {
		this.userID = userID;
		this.userName = userName;
		this.password = password;
		this.name = name;
		this.nickName = nickName;
		this.picture = picture;
		this.email = email;
		this.qq = qq;
		this.msn = msn;
		this.userType = userType;
		this.phone = phone;
		this.createTime = createTime;
		this.state = state;
	}

	/**
	 * 0 when the id was never set, because the no-argument constructor leaves it at the int
	 * default.
	 */
	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getQQ() {
		return qq;
	}

	public void setQQ(String qq) {
		this.qq = qq;
	}

	public String getMsn() {
		return msn;
	}

	public void setMsn(String msn) {
		this.msn = msn;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
