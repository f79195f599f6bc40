/*
 * Data holder for a venue's reply to a user's booking: message id, project and user ids, venue
 * name, content, two venue id ints, creation time, price, project name and booked time. Only the
 * message id, venue name, price, project name and booked time have getters; the project and user
 * ids, content, both venue ints and creation time can only be set.
 */
package com.belvovio.entity;

/**
 * 场馆对用户预约消息的答复
 */
public class UserVenMes {
	private int userVenMessID;
	private int proID;
	private int userID;
	private String venuesName;
	private String con;
	private int venuesIDs;
	private int isVenuesID;
	private String createTime;
	private double price;
	private String proName;
	private String makeTime;

	public int getUserVenMessID() {
		return userVenMessID;
	}

	public void setUserVenMessID(int userVenMessID) {
		this.userVenMessID = userVenMessID;
	}

	public void setProID(int proID) {
		this.proID = proID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public String getVenuesName() {
		return venuesName;
	}

	public void setVenuesName(String venuesName) {
		this.venuesName = venuesName;
	}

	public void setCon(String con) {
		this.con = con;
	}

	public void setVenuesIDs(int venuesIDs) {
		this.venuesIDs = venuesIDs;
	}

	public void setIsVenuesID(int isVenuesID) {
		this.isVenuesID = isVenuesID;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getProName() {
		return proName;
	}

	public void setProName(String proName) {
		this.proName = proName;
	}

	public String getMakeTime() {
		return makeTime;
	}

	public void setMakeTime(String makeTime) {
		this.makeTime = makeTime;
	}
}
