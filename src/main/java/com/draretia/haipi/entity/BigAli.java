/*
 * Groups order lines under one product. The constructor sets the id and the name; count and items
 * are filled later through setters. Equality and hash use productID alone, so a set or list lookup
 * finds the existing group for a product whatever its name, count or items.
 */
package com.draretia.haipi.entity;

import java.util.List;

/**
 * The lines of a 1688 order grouped by product, with their summed quantity.
 */
public class BigAli {
	private String productID;
	private String name;
	private int count;
	private List<ProductItem> items;

	public BigAli(String productID, String name) {
		this.productID = productID;
		this.name = name;
	}

	public String getProductID() {
		return productID;
	}

	public void setProductID(String productID) {
		this.productID = productID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public List<ProductItem> getItems() {
		return items;
	}

	public void setItems(List<ProductItem> items) {
		this.items = items;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof BigAli && productID.equals(((BigAli) o).getProductID());
	}

	@Override
	public int hashCode() {
		return productID.hashCode();
	}
}
