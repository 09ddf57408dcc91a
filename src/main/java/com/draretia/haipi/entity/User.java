/*
 * Serializable profile of a user: account name, display name, real name, contact details, ID card,
 * logo, role, remaining membership days and certification status. Only username, staffName, mobile
 * and roleName have setters; the rest are read-only here.
 */
package com.draretia.haipi.entity;

import java.io.Serializable;

/**
 * 用户信息
 */
public class User implements Serializable {

	private String username;

	//店铺/员工名称
	private String staffName;

	private String realname;

	private String mobile;

	private String email;

	private String idCard;

	private String logo;

	private String roleCode;

	private String roleName;

	//会员剩余天数
	private int daysRemaining;

	//认证状态，2为已认证
	private int certification;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getStaffName() {
		return staffName;
	}

	public void setStaffName(String staffName) {
		this.staffName = staffName;
	}

	public String getRealname() {
		return realname;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public String getIdCard() {
		return idCard;
	}

	public String getLogo() {
		return logo;
	}

	public String getRoleCode() {
		return roleCode;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	/**
	 * An int, so an absent value reads as 0 days.
	 */
	public int getDaysRemaining() {
		return daysRemaining;
	}

	public int getCertification() {
		return certification;
	}
}
