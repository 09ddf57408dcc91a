/*
 * Carries the fields of a login result: a token, member id, username, two text flags and a numeric
 * password-change flag, all behind plain accessors.
 */
package com.draretia.haipi.entity;

/**
 * 登录返回请求实体
 *
 */
public class LoginResponse {
	
	private String is1688;
	
	private String isVip;
	
	private String loginToken;
	
	private String memberId;
	
	/**
	 * As an int this flag reads 0 when never set, so an absent value and an explicit 0 look the
	 * same.
	 */
	private int modifyPWDFlag;//修改密码标识
	
	private String username;

	public String getIs1688() {
		return is1688;
	}

	public void setIs1688(String is1688) {
		this.is1688 = is1688;
	}

	public String getIsVip() {
		return isVip;
	}

	public void setIsVip(String isVip) {
		this.isVip = isVip;
	}

	public String getLoginToken() {
		return loginToken;
	}

	public void setLoginToken(String loginToken) {
		this.loginToken = loginToken;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public int getModifyPWDFlag() {
		return modifyPWDFlag;
	}

	public void setModifyPWDFlag(int modifyPWDFlag) {
		this.modifyPWDFlag = modifyPWDFlag;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
	
}
