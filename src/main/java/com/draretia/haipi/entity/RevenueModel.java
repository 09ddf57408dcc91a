/*
 * Holds one revenue entry: the order id, the customer name, the paid amount and preformatted date
 * text.
 */
package com.draretia.haipi.entity;

public class RevenueModel {
	private String id;
	private String customerName;
	/**
	 * A double, so sums of many entries can drift by tiny fractions; round before showing a total.
	 */
	private double payAmount;
	private String orderDateText;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public double getPayAmount() {
		return payAmount;
	}

	public void setPayAmount(double payAmount) {
		this.payAmount = payAmount;
	}

	public String getOrderDateText() {
		return orderDateText;
	}

	public void setOrderDateText(String orderDateText) {
		this.orderDateText = orderDateText;
	}
}
