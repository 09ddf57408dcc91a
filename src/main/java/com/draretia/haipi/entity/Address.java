package com.draretia.haipi.entity;

/**
 * Delivery address of an online order: contact, phone and the full address text.
 */
public class Address {
	private String contactName;
	private String mobile;
	private String fullAddress;

	public String getContactName() {
		return contactName;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getFullAddress() {
		return fullAddress;
	}

	public void setFullAddress(String fullAddress) {
		this.fullAddress = fullAddress;
	}
}
