/*
 * Data holder for one sports project at a venue: ids, name, a time-price string, creator, creation
 * time, booking price and a booking flag kept as a string. Only the project id has a getter; every
 * other field can be set but cannot be read back through this class.
 */
package com.belvovio.entity;

/**
 * 场馆的运动项目
 */
public class SportInfo {
	private int projectID;
	private int venuesID;
	private String projectName;
	private String timePrice;
	private int creater;
	private String createTime;
	private double makePrice;
	private String whetherMake;

	public int getProjectID() {
		return projectID;
	}

	public void setProjectID(int projectID) {
		this.projectID = projectID;
	}

	public void setVenuesID(int venuesID) {
		this.venuesID = venuesID;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public void setTimePrice(String timePrice) {
		this.timePrice = timePrice;
	}

	public void setCreater(int creater) {
		this.creater = creater;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setMakePrice(double makePrice) {
		this.makePrice = makePrice;
	}

	public void setWhetherMake(String whetherMake) {
		this.whetherMake = whetherMake;
	}
}
