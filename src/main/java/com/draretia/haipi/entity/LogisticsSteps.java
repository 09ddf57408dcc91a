/*
 * Holds one logistics step, an accept time with a remark. Only the remark has a setter, and the
 * class is Java-serializable.
 */
package com.draretia.haipi.entity;

import java.io.Serializable;

public class LogisticsSteps implements Serializable {
	private String acceptTime;
	private String remark;

	public String getAcceptTime() {
		return acceptTime;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
