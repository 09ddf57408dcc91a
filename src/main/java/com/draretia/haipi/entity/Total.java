/*
 * Mutable totals holder with two int counts, num and quantity, and two double values, price and
 * amount. All four start at zero.
 */
package com.draretia.haipi.entity;

public class Total {
	private int num;
	private int quantity;
	private double price;
	private double amount;

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}
}
