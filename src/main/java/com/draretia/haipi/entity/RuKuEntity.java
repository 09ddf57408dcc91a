/*
 * Holds a product's id, name and image with its list of stock-in rows.
 */
package com.draretia.haipi.entity;

import java.util.List;

/**
 * A product in the stock-in list with its rows. show is set on the client.
 */
public class RuKuEntity {
	private String productId;
	private String name;
	private String imagePath;
	/**
	 * Stored and returned by reference, so changes to the returned list show up here; it is null
	 * until set.
	 */
	private List<Ruku> items;
	/**
	 * Defaults to false; this class does not tie it to the show flags on the rows.
	 */
	private boolean show;

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public List<Ruku> getItems() {
		return items;
	}

	public void setItems(List<Ruku> items) {
		this.items = items;
	}

	public boolean isShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}
}
