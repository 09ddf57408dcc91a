/*
 * Serializable bean that ties an article number, a category ID and an image-recognition ID to a
 * list of ShituAttrValue attributes. All four fields are stored as given, with no checks.
 */
package com.draretia.haipi.entity;

import java.io.Serializable;
import java.util.List;

public class ShiHuoEntity implements Serializable {

	private String articleNumber; // 货号
	private String categoryID; // 海皮分类ID
	private String recogniseID; // 图像分析ID
	/**
	 * Held by reference, so later changes to the passed list show through getAttributes.
	 */
	private List<ShituAttrValue> attributes; // 属性列表

	public String getArticleNumber() {
		return articleNumber;
	}

	public void setArticleNumber(String articleNumber) {
		this.articleNumber = articleNumber;
	}

	public String getCategoryID() {
		return categoryID;
	}

	public void setCategoryID(String categoryID) {
		this.categoryID = categoryID;
	}

	public String getRecogniseID() {
		return recogniseID;
	}

	public void setRecogniseID(String recogniseID) {
		this.recogniseID = recogniseID;
	}

	public List<ShituAttrValue> getAttributes() {
		return attributes;
	}

	public void setAttributes(List<ShituAttrValue> attributes) {
		this.attributes = attributes;
	}

}
