/*
 * Serializable wrapper around one string value, with a getter and a setter.
 */
package com.draretia.haipi.entity;

import java.io.Serializable;

public class SkuInfo implements Serializable {
	private String value;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
