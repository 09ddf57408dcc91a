/*
 * A grade name plus a check flag that stays false until setCheck.
 */
package com.draretia.haipi.entity;

public class ClientClassEntity {
	private String gradeName;
	private boolean check;

	public String getGradeName() {
		return gradeName;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
}
