/*
 * Holds update data as strings: a new version code, an APK name, a base URL, release notes and an
 * update flag. No parsing or comparison is done here, so callers must convert newVercode and read
 * updateFlag themselves.
 */
package com.draretia.haipi.entity;

public class VersionInfo {
	private String newVercode;
	private String apkName;
	private String baseUrl;
	private String notes;
	private String updateFlag;

	public String getNewVercode() {
		return newVercode;
	}

	public void setNewVercode(String newVercode) {
		this.newVercode = newVercode;
	}

	public String getApkName() {
		return apkName;
	}

	public void setApkName(String apkName) {
		this.apkName = apkName;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getUpdateFlag() {
		return updateFlag;
	}

	public void setUpdateFlag(String updateFlag) {
		this.updateFlag = updateFlag;
	}

}
