/*
 * Carrier record built with id, name and code together; id and companyName can be changed later
 * through setters.
 */
package com.draretia.haipi.entity;

/**
 * A carrier the shop can book.
 */
public class Express {
	private String id;
	private String companyName;
	private String companyCode;

	/**
	 * No no-argument constructor is declared, so each instance needs all three values up front.
	 */
	public Express(String id, String companyName, String companyCode) {
		this.id = id;
		this.companyName = companyName;
		this.companyCode = companyCode;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
}
