/*
 * Holds a permission's code and name, both read-only, plus a check flag that defaults to false.
 */
package com.draretia.haipi.entity;

import java.io.Serializable;

/**
 * 权限资源
 */
public class RootBean implements Serializable {

	/**
	 * resCode and resName have getters only, so this class offers no way to change them.
	 */
	private String resCode;

	private String resName;

	//是否选中，仅本地使用
	private boolean check;

	public String getResCode() {
		return resCode;
	}

	public String getResName() {
		return resName;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
}
