package com.draretia.haipi.entity;

/**
 * One spec attribute of a goods row: name, value and the 1688 attribute id.
 */
public class Attr {
	private String attrName;
	private String attrValue;
	private String aliAttrId;

	public String getAttrName() {
		return attrName;
	}

	public void setAttrName(String attrName) {
		this.attrName = attrName;
	}

	public String getAttrValue() {
		return attrValue;
	}

	public void setAttrValue(String attrValue) {
		this.attrValue = attrValue;
	}

	public String getAliAttrId() {
		return aliAttrId;
	}

	public void setAliAttrId(String aliAttrId) {
		this.aliAttrId = aliAttrId;
	}
}
