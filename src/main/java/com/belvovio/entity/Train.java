/*
 * Data holder for a training course with an id, name, area, extName, time and site strings, an
 * image address and a price, each with a plain getter and setter. Nothing is checked or derived:
 * values come back unchanged, and unset fields stay null, or 0 for the id and price.
 */
package com.belvovio.entity;

/**
 * 培训班信息
 */
public class Train {
	private int trainId;
	private String trainName;
	private String trainArea;
	private String extName;
	private String trainTime;
	private String site;
	private String imgUrl;
	private double price;

	public int getTrainId() {
		return trainId;
	}

	public void setTrainId(int trainId) {
		this.trainId = trainId;
	}

	public String getTrainName() {
		return trainName;
	}

	public void setTrainName(String trainName) {
		this.trainName = trainName;
	}

	public String getTrainArea() {
		return trainArea;
	}

	public void setTrainArea(String trainArea) {
		this.trainArea = trainArea;
	}

	public String getExtName() {
		return extName;
	}

	public void setExtName(String extName) {
		this.extName = extName;
	}

	public String getTrainTime() {
		return trainTime;
	}

	public void setTrainTime(String trainTime) {
		this.trainTime = trainTime;
	}

	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}
}
