/*
 * Plain data holder for one booking: ids for the booking, venue, product and user, the venue and
 * project names, a state, the price, and the creation and booked times as strings. The four id
 * setters have no getters, so only the names, state, times and price can be read back through this
 * class. Unset strings stay null and unset numbers stay 0.
 */
package com.belvovio.entity;

/**
 * 预约信息
 */
public class MakeInfo {
	private int makeInfoID;
	private int venuesID;
	private int productID;
	private String venuesName;
	private String projectName;
	private String state;
	private String createTime;
	private int userID;
	private double price;
	private String makeTime;

	public void setMakeInfoID(int makeInfoID) {
		this.makeInfoID = makeInfoID;
	}

	public void setVenuesID(int venuesID) {
		this.venuesID = venuesID;
	}

	public void setProductID(int productID) {
		this.productID = productID;
	}

	public String getVenuesName() {
		return venuesName;
	}

	public void setVenuesName(String venuesName) {
		this.venuesName = venuesName;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getMakeTime() {
		return makeTime;
	}

	public void setMakeTime(String makeTime) {
		this.makeTime = makeTime;
	}
}
