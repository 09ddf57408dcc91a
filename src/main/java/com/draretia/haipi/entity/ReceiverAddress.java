/*
 * Holds a saved receiver address: id, recipient name and mobile, and one full address string.
 * Every field has a getter and a setter, and the class is Java-serializable.
 */
package com.draretia.haipi.entity;

import java.io.Serializable;

public class ReceiverAddress implements Serializable {
	private String id;
	private String recipientName;
	private String recipientMobile;
	/**
	 * The address is a single string, with no province or city fields split out as in Receiver.
	 */
	private String fullAddress;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRecipientName() {
		return recipientName;
	}

	public void setRecipientName(String recipientName) {
		this.recipientName = recipientName;
	}

	public String getRecipientMobile() {
		return recipientMobile;
	}

	public void setRecipientMobile(String recipientMobile) {
		this.recipientMobile = recipientMobile;
	}

	public String getFullAddress() {
		return fullAddress;
	}

	public void setFullAddress(String fullAddress) {
		this.fullAddress = fullAddress;
	}
}
