/*
 * One customer's order summary: id, name, order count, and paid and unpaid amounts. customerId has
 * no setter. The amounts are doubles, so adding them up can carry binary rounding.
 */
package com.draretia.haipi.entity;

public class Customer {
	private String customerId;
	private String customerName;
	private int orderCount;
	private double payAmount;
	/**
	 * Kept apart from payAmount; nothing here derives one from the other.
	 */
	private double unpaidAmount;

	public String getCustomerId() {
		return customerId;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public int getOrderCount() {
		return orderCount;
	}

	public void setOrderCount(int orderCount) {
		this.orderCount = orderCount;
	}

	public double getPayAmount() {
		return payAmount;
	}

	public void setPayAmount(double payAmount) {
		this.payAmount = payAmount;
	}

	public double getUnpaidAmount() {
		return unpaidAmount;
	}

	public void setUnpaidAmount(double unpaidAmount) {
		this.unpaidAmount = unpaidAmount;
	}
}
