/*
 * Serializable record of one authorisation, so it can be put in an Intent or Bundle as an extra.
 * authName has only a getter; the other fields can also be set.
 */
package com.draretia.haipi.entity;

import java.io.Serializable;

/**
 * An online store authorisation. authStatus "Y" means authorised.
 */
public class AuthList implements Serializable {
	private String id;
	private String authName;
	private String resourceOwner;
	private String companyName;
	/**
	 * A string, not a flag: only the exact text "Y" means authorised, and null counts as not
	 * authorised.
	 */
	private String authStatus;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAuthName() {
		return authName;
	}

	public String getResourceOwner() {
		return resourceOwner;
	}

	public void setResourceOwner(String resourceOwner) {
		this.resourceOwner = resourceOwner;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getAuthStatus() {
		return authStatus;
	}

	public void setAuthStatus(String authStatus) {
		this.authStatus = authStatus;
	}
}
