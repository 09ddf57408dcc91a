/*
 * Carries one order row for a list: ids and names, order type and pay way codes, pay status, a
 * preformatted date, and four money amounts. Every field except profitAmount and addressId has a
 * setter; those two can only be read.
 */
package com.draretia.haipi.entity;

/**
 * A sale order row. orderType 1 门店, 2 线上; payWay 1 扫码, 2 POS, 3 现金, 4 支付宝当面付.
 */
public class OrderManage {
	private String id;
	private int orderType;
	private String customerName;
	private String staffName;
	private int payWay;
	/**
	 * payStatus is an int, and this class defines no mapping for its values.
	 */
	private int payStatus;
	/**
	 * Held as display text rather than a date type, so no parsing or time-zone handling happens in
	 * this class.
	 */
	private String orderDateText;
	/**
	 * The amounts are doubles, so 0.1 + 0.2 gives 0.30000000000000004. Round or format them before
	 * showing or comparing them.
	 */
	private double payPrice;
	private double payAmount;
	private double unpaidAmount;
	private double profitAmount;
	private String addressId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getOrderType() {
		return orderType;
	}

	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getStaffName() {
		return staffName;
	}

	public void setStaffName(String staffName) {
		this.staffName = staffName;
	}

	public int getPayWay() {
		return payWay;
	}

	public void setPayWay(int payWay) {
		this.payWay = payWay;
	}

	public int getPayStatus() {
		return payStatus;
	}

	public void setPayStatus(int payStatus) {
		this.payStatus = payStatus;
	}

	public String getOrderDateText() {
		return orderDateText;
	}

	public void setOrderDateText(String orderDateText) {
		this.orderDateText = orderDateText;
	}

	public double getPayPrice() {
		return payPrice;
	}

	public void setPayPrice(double payPrice) {
		this.payPrice = payPrice;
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

	public double getProfitAmount() {
		return profitAmount;
	}

	public String getAddressId() {
		return addressId;
	}
}
