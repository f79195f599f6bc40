/*
 * Data holder for one venue: id, name, area, address, booking phone, ride route, an image string,
 * a project id, an online flag, an order count, an email and an internal facilities text. The
 * project id and email can only be set; every other field has a getter and a setter. Values are
 * stored exactly as given, with no checks.
 */
package com.belvovio.entity;

/**
 * 场馆信息
 */
public class VenuesInfo {
	private int venuesID;
	private String venuesName;
	private String venuesArea;
	private String address;
	private String reservePhone;
	private String rideRoute;
	/**
	 * Holds the image string as received; nothing here turns it into a full address.
	 */
	private String venuesImager;
	private int projectID;
	/**
	 * false until setOnline is called, so a venue whose flag was never filled reads as not online.
	 */
	private boolean online;
	/**
	 * 0 until set, which cannot be told apart from a venue that has no orders.
	 */
	private int orderCount;
	private String venuesEmail;
	private String internalFacilities;

	public int getVenuesID() {
		return venuesID;
	}

	public void setVenuesID(int venuesID) {
		this.venuesID = venuesID;
	}

	public String getVenuesName() {
		return venuesName;
	}

	public void setVenuesName(String venuesName) {
		this.venuesName = venuesName;
	}

	public String getVenuesArea() {
		return venuesArea;
	}

	public void setVenuesArea(String venuesArea) {
		this.venuesArea = venuesArea;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getReservePhone() {
		return reservePhone;
	}

	public void setReservePhone(String reservePhone) {
		this.reservePhone = reservePhone;
	}

	public String getRideRoute() {
		return rideRoute;
	}

	public void setRideRoute(String rideRoute) {
		this.rideRoute = rideRoute;
	}

	public String getVenuesImager() {
		return venuesImager;
	}

	public void setVenuesImager(String venuesImager) {
		this.venuesImager = venuesImager;
	}

	public void setProjectID(int projectID) {
		this.projectID = projectID;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public int getOrderCount() {
		return orderCount;
	}

	public void setOrderCount(int orderCount) {
		this.orderCount = orderCount;
	}

	public void setVenuesEmail(String venuesEmail) {
		this.venuesEmail = venuesEmail;
	}

	public String getInternalFacilities() {
		return internalFacilities;
	}

	public void setInternalFacilities(String internalFacilities) {
		this.internalFacilities = internalFacilities;
	}
}
