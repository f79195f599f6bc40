/*
 * Holds a release's id, name, update address and update time. Only the name and the update address
 * can be read back; the id and the time can only be set.
 */
package com.belvovio.entity;

/**
 * 版本信息
 */
public class Version {
	private int versionId;
	private String versionName;
	private String updateUrl;
	private String updateTime;

	public void setVersionId(int versionId) {
		this.versionId = versionId;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getUpdateUrl() {
		return updateUrl;
	}

	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
}
