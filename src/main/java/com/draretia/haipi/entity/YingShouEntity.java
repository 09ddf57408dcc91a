/*
 * Serializable row for one order date with its sale amount, unpaid amount and profit, all doubles;
 * YingShou keeps a list of these. Profit is stored as given, not derived from the other two
 * amounts.
 */
package com.draretia.haipi.entity;

import java.io.Serializable;

public class YingShouEntity implements Serializable {

	private String orderDate;
	private double saleAmount;
	private double unpaidAmount;
	private double profit;

	public String getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(String orderDate) {
		this.orderDate = orderDate;
	}

	public double getSaleAmount() {
		return saleAmount;
	}

	public void setSaleAmount(double saleAmount) {
		this.saleAmount = saleAmount;
	}

	public double getUnpaidAmount() {
		return unpaidAmount;
	}

	public void setUnpaidAmount(double unpaidAmount) {
		this.unpaidAmount = unpaidAmount;
	}

	public double getProfit() {
		return profit;
	}

	public void setProfit(double profit) {
		this.profit = profit;
	}

}
