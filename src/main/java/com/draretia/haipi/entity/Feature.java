/*
 * Holds one attribute definition as a plain bean: a name, the identifiers fid and parentId, type
 * and input descriptors, a list of FeaIdValue entries and six boolean flags. Every member is a
 * bare getter or setter with no validation or logic between them.
 */
package com.draretia.haipi.entity;

import java.util.List;

public class Feature {
	/**
	 * isNeeded is text rather than a boolean. Its accessors are getIsNeeded and setIsNeeded, so
	 * bean-property tools call it isNeeded, and it is null until set.
	 */
	private String isNeeded;
	private String fieldType;
	private List<FeaIdValue> featureIdValues;
	private String inputType;
	/**
	 * Each boolean flag starts false and uses accessors without the is prefix, such as isKeyAttr()
	 * and setKeyAttr. Bean-property tools therefore name the flags keyAttr, specAttr and so on,
	 * while the fields keep the prefix.
	 */
	private boolean isSuggestion;
	private boolean isSpecPicAttr;
	private boolean isSpecExtendedAttr;
	private boolean isKeyAttr;
	private boolean isSupportDefinedValues;
	/**
	 * order is stored as text, so comparing two values goes character by character, and "10" sorts
	 * before "9".
	 */
	private String order;
	private String name;
	private boolean isSpecAttr;
	private String fid;
	private String featureType;
	private String parentId;

	/**
	 * Returns the same list object the setter received, so edits through either reference are
	 * shared; it is null until set.
	 */
	public List<FeaIdValue> getFeatureIdValues() {
		return featureIdValues;
	}

	public void setFeatureIdValues(List<FeaIdValue> featureIdValues) {
		this.featureIdValues = featureIdValues;
	}

	public String getFeatureType() {
		return featureType;
	}

	public void setFeatureType(String featureType) {
		this.featureType = featureType;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getFieldType() {
		return fieldType;
	}

	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}

	public String getInputType() {
		return inputType;
	}

	public void setInputType(String inputType) {
		this.inputType = inputType;
	}

	public boolean isKeyAttr() {
		return isKeyAttr;
	}

	public void setKeyAttr(boolean isKeyAttr) {
		this.isKeyAttr = isKeyAttr;
	}

	public String getIsNeeded() {
		return isNeeded;
	}

	public void setIsNeeded(String isNeeded) {
		this.isNeeded = isNeeded;
	}

	public boolean isSpecAttr() {
		return isSpecAttr;
	}

	public void setSpecAttr(boolean isSpecAttr) {
		this.isSpecAttr = isSpecAttr;
	}

	public boolean isSpecExtendedAttr() {
		return isSpecExtendedAttr;
	}

	public void setSpecExtendedAttr(boolean isSpecExtendedAttr) {
		this.isSpecExtendedAttr = isSpecExtendedAttr;
	}

	public boolean isSpecPicAttr() {
		return isSpecPicAttr;
	}

	public void setSpecPicAttr(boolean isSpecPicAttr) {
		this.isSpecPicAttr = isSpecPicAttr;
	}

	public boolean isSuggestion() {
		return isSuggestion;
	}

	public void setSuggestion(boolean isSuggestion) {
		this.isSuggestion = isSuggestion;
	}

	public boolean isSupportDefinedValues() {
		return isSupportDefinedValues;
	}

	public void setSupportDefinedValues(boolean isSupportDefinedValues) {
		this.isSupportDefinedValues = isSupportDefinedValues;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
}
