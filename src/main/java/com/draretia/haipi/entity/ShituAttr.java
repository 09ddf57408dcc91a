package com.draretia.haipi.entity;

/**
 * Pairs an attribute ID with one attribute value as two plain strings, each with a getter and a
 * setter.
 */
public class ShituAttr {
	private String attributeID;
	private String attributeValue;

	public String getAttributeID() {
		return attributeID;
	}

	public void setAttributeID(String attributeID) {
		this.attributeID = attributeID;
	}

	public String getAttributeValue() {
		return attributeValue;
	}

	public void setAttributeValue(String attributeValue) {
		this.attributeValue = attributeValue;
	}
}
