/*
 * Pairs a starting quantity with a price as one tier. Both read 0 until set, and nothing checks
 * that they are positive.
 */
package com.draretia.haipi.entity;

public class PriceRangesModle {
	private int startQuantity;
	private double price;

	public int getStartQuantity() {
		return startQuantity;
	}

	public void setStartQuantity(int startQuantity) {
		this.startQuantity = startQuantity;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

}
