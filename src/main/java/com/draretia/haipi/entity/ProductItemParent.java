/*
 * Holds a product group's id, name, image url and a chosen flag, all with setters.
 */
package com.draretia.haipi.entity;

/**
 * A product group of the delivery list.
 */
public class ProductItemParent {
	private String id;
	private String name;
	private String imgUrl;
	/**
	 * Defaults to false; nothing in this class links this flag to the choosed flags of the lines
	 * in the group.
	 */
	private boolean choosed;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public boolean isChoosed() {
		return choosed;
	}

	public void setChoosed(boolean choosed) {
		this.choosed = choosed;
	}
}
