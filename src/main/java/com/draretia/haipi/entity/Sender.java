/*
 * Holds a sender's id, name, mobile and address; the class is Java-serializable.
 */
package com.draretia.haipi.entity;

import java.io.Serializable;

/**
 * A sender address. isDefault 1 marks the default one.
 */
public class Sender implements Serializable {
	private String id;
	private String senderName;
	private String mobile;
	private String address;
	/**
	 * An int flag with a getter but no setter. Nothing here ensures that only one sender in a list
	 * is marked default.
	 */
	private int isDefault;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getIsDefault() {
		return isDefault;
	}
}
