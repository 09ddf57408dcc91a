/*
 * Holds one product attribute definition as a serializable bean: its id, name, aspect, input type,
 * a list of candidate values, one further AttrValues kept apart from that list, a key, and flags
 * for required and SKU use. Identity rests on name alone. equals compares names and hashCode
 * hashes the name, so two properties with the same name but different attrID or values count as
 * one in a set or map.
 */
package com.draretia.haipi.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class Property implements Serializable {

	private String aspect;
	private String attrID;
	/**
	 * Kept by reference as passed to setAttrValues; checkAttrValues is a separate single
	 * AttrValues that this class never ties to this list.
	 */
	private ArrayList<AttrValues> attrValues;
	private String inputType;
	private boolean isSKUAttribute;
	private String name;
	private boolean required;
	private AttrValues checkAttrValues;
	private String key;

	@Override
	public String toString() {
		// Only attrID and name appear in the text form; the other fields are left out.
		return "Property [attrID=" + attrID + ", name=" + name + "]";
	}

	public String getAspect() {
		return aspect;
	}

	public void setAspect(String aspect) {
		this.aspect = aspect;
	}

	public String getAttrID() {
		return attrID;
	}

	public void setAttrID(String attrID) {
		this.attrID = attrID;
	}

	public ArrayList<AttrValues> getAttrValues() {
		return attrValues;
	}

	public void setAttrValues(ArrayList<AttrValues> attrValues) {
		this.attrValues = attrValues;
	}

	public String getInputType() {
		return inputType;
	}

	public void setInputType(String inputType) {
		this.inputType = inputType;
	}

	public boolean isSKUAttribute() {
		return isSKUAttribute;
	}

	public void setSKUAttribute(boolean isSKUAttribute) {
		this.isSKUAttribute = isSKUAttribute;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public AttrValues getCheckAttrValues() {
		return checkAttrValues;
	}

	public void setCheckAttrValues(AttrValues checkAttrValues) {
		this.checkAttrValues = checkAttrValues;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	@Override
	public boolean equals(Object o) {
		Property p = (Property) o;
		// Only name decides equality, which keeps it in step with hashCode; a null name hashes to
		// 0.
		return name.equals(p.getName());
	}

	@Override
	public int hashCode() {
		return name == null ? 0 : name.hashCode();
	}

}
