/*
 * Holds a shipped goods entry: name, quantity, unit and image url. It is Java-serializable.
 */
package com.draretia.haipi.entity;

import java.io.Serializable;

public class SendGoods implements Serializable {
	private String goodName;
	/**
	 * The quantity is text, not an int, so parse it before any arithmetic. goodName has no setter.
	 */
	private String quantity;
	private String unit;
	private String imgUrl;

	public String getGoodName() {
		return goodName;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
}
