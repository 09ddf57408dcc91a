/*
 * Holds a receiver's mobile and address parts (province, city, county, street address) as
 * read-only strings, with getters only and no setters. The class is Java-serializable.
 */
package com.draretia.haipi.entity;

import java.io.Serializable;

public class Receiver implements Serializable {
	private String receiverMobile;
	private String receiverProvince;
	private String receiverCity;
	private String receiverCounty;
	private String receiverAddress;

	public String getReceiverMobile() {
		return receiverMobile;
	}

	public String getReceiverProvince() {
		return receiverProvince;
	}

	public String getReceiverCity() {
		return receiverCity;
	}

	public String getReceiverCounty() {
		return receiverCounty;
	}

	public String getReceiverAddress() {
		return receiverAddress;
	}
}
