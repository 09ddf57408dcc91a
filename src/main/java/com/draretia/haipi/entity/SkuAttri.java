/*
 * Describes one SKU: its stock as an int, a cargo number, a price, a retail price and the list of
 * AttriIdValue pairs that identify it. Nothing here links price to retailPrice or checks stock.
 */
package com.draretia.haipi.entity;

import java.util.List;

public class SkuAttri {

	private int amountOnSale; // 库存
	private String cargoNumber; // 货号
	private double price; // 价格
	/**
	 * Held by reference as passed to setAttributes.
	 */
	private List<AttriIdValue> attributes; // sku属性列表

	/**
	 * Kept apart from price; both read 0.0 until set, as stock reads 0.
	 */
	private double retailPrice; // 零售价

	public int getAmountOnSale() {
		return amountOnSale;
	}

	public void setAmountOnSale(int amountOnSale) {
		this.amountOnSale = amountOnSale;
	}

	public String getCargoNumber() {
		return cargoNumber;
	}

	public void setCargoNumber(String cargoNumber) {
		this.cargoNumber = cargoNumber;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public List<AttriIdValue> getAttributes() {
		return attributes;
	}

	public void setAttributes(List<AttriIdValue> attributes) {
		this.attributes = attributes;
	}

	public double getRetailPrice() {
		return retailPrice;
	}

	public void setRetailPrice(double retailPrice) {
		this.retailPrice = retailPrice;
	}

}
