/*
 * Holds a category's id and name as two mutable strings; both start as null until set.
 */
package com.draretia.haipi.entity;

public class ShiTuCategory {
	private String categoryID;
	private String categoryName;

	public String getCategoryID() {
		return categoryID;
	}

	public void setCategoryID(String categoryID) {
		this.categoryID = categoryID;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
}
