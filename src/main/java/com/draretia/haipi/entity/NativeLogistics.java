/*
 * Holds a receiver's contact person, mobile and address split into province, city and area. It is
 * Java-serializable.
 */
package com.draretia.haipi.entity;

import java.io.Serializable;

/**
 * Receiver of a 1688 order.
 */
public class NativeLogistics implements Serializable {
	/**
	 * Only mobile and address have setters; the other fields are read-only through this class's
	 * methods.
	 */
	private String contactPerson;
	private String mobile;
	private String province;
	private String city;
	private String area;
	private String address;

	public String getContactPerson() {
		return contactPerson;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getArea() {
		return area;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
