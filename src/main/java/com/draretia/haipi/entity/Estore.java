/*
 * Holds authStatus as an int, whereas AuthList stores it as a string.
 */
package com.draretia.haipi.entity;

public class Estore {
	private int authStatus;

	public int getAuthStatus() {
		return authStatus;
	}

	public void setAuthStatus(int authStatus) {
		this.authStatus = authStatus;
	}
}
