/*
 * Wraps a ShituImg with an error code string so both arrive together; it does not read or check
 * either field.
 */
package com.draretia.haipi.entity;

public class ShiTuImgBig {
	private String errorCode;
	private ShituImg image;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public ShituImg getImage() {
		return image;
	}

	public void setImage(ShituImg image) {
		this.image = image;
	}

}
