package com.draretia.haipi.entity;

import java.io.Serializable;

public class OrderSuccess implements Serializable {
	private String preOrderID;
	private String codeUrl;

	public String getPreOrderID() {
		return preOrderID;
	}

	public void setPreOrderID(String preOrderID) {
		this.preOrderID = preOrderID;
	}

	public String getCodeUrl() {
		return codeUrl;
	}

	public void setCodeUrl(String codeUrl) {
		this.codeUrl = codeUrl;
	}
}
