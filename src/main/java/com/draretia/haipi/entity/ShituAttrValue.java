/*
 * Serializable record of one attribute value: the attribute's ID and name, the value text, its
 * value ID, and a flag for a custom value.
 */
package com.draretia.haipi.entity;

import java.io.Serializable;

public class ShituAttrValue implements Serializable {
	private String attributeID;
	private String attributeName;
	/**
	 * The accessors are isCustom and setCustom, so the bean property derived from them is named
	 * custom, while the field itself is named isCustom.
	 */
	private boolean isCustom;
	private String value;
	private String valueID;

	public String getAttributeID() {
		return attributeID;
	}

	public void setAttributeID(String attributeID) {
		this.attributeID = attributeID;
	}

	public String getAttributeName() {
		return attributeName;
	}

	public void setAttributeName(String attributeName) {
		this.attributeName = attributeName;
	}

	public boolean isCustom() {
		return isCustom;
	}

	public void setCustom(boolean isCustom) {
		this.isCustom = isCustom;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValueID() {
		return valueID;
	}

	public void setValueID(String valueID) {
		this.valueID = valueID;
	}
}
