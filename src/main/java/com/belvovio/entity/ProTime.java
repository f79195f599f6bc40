/*
 * One priced time slot of a project, with start and end times kept as strings. Its own id and the
 * project id can only be set, so readers see just the times and the price.
 */
package com.belvovio.entity;

/**
 * 运动项目的时段
 */
public class ProTime {
	private int proTimeID;
	private String startTime;
	private String endTime;
	private int proID;
	private double price;

	public void setProTimeID(int proTimeID) {
		this.proTimeID = proTimeID;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setProID(int proID) {
		this.proID = proID;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}
}
