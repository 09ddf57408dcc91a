/*
 * Serializable staff record holding an ID, a name, a mobile number, a role ID and name, and an int
 * owner flag. roleId and isBoss have getters but no setters here.
 */
package com.draretia.haipi.entity;

import java.io.Serializable;

/**
 * A staff member. isBoss 2 marks the owner account.
 */
public class StaffEntity implements Serializable {
	private String id;
	private String staffName;
	private String mobile;
	private String roleId;
	private String roleName;
	/**
	 * An int, so a record where it was never set reads as 0.
	 */
	private int isBoss;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getStaffName() {
		return staffName;
	}

	public void setStaffName(String staffName) {
		this.staffName = staffName;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getRoleId() {
		return roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public int getIsBoss() {
		return isBoss;
	}
}
