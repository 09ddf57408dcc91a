/*
 * Groups a product name and count with the spec rows of that product in an order.
 */
package com.draretia.haipi.entity;

import java.util.List;

public class OrderProduct {
	private String productName;
	private int productNum;
	/**
	 * Stored and returned as the same list reference; it is null until set.
	 */
	private List<Product> items;

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public int getProductNum() {
		return productNum;
	}

	public void setProductNum(int productNum) {
		this.productNum = productNum;
	}

	public List<Product> getItems() {
		return items;
	}

	public void setItems(List<Product> items) {
		this.items = items;
	}
}
