/*
 * Holds one attribute value string; CartItem keeps a list of these.
 */
package com.draretia.haipi.entity;

public class AttrValue {
	private String attrValue;

	public String getAttrValue() {
		return attrValue;
	}

	public void setAttrValue(String attrValue) {
		this.attrValue = attrValue;
	}
}
