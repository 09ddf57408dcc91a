/*
 * Holds an order's full detail: ids and names, int codes for type, status, payment, logistics and
 * delivery, money amounts, payment date text, address in two forms, express info, and the ordered
 * products. Each OrderProduct in turn holds Product spec rows, giving a two-level order to product
 * to spec tree. Several fields have getters only, so this class cannot change them.
 */
package com.draretia.haipi.entity;

import java.util.List;

/**
 * Order detail.
 */
public class SaleOrder {
	private String id;
	private String remark;
	private String customerName;
	private String staffName;
	/**
	 * Six int codes; this class defines no mapping for their values, and logisticsStatus and
	 * deliveryStatus can only be read.
	 */
	private int orderType;
	private int orderStatus;
	private int payStatus;
	private int payWay;
	private int logisticsStatus;
	private int deliveryStatus;
	/**
	 * The amounts are doubles, so 0.1 + 0.2 gives 0.30000000000000004. Round or format them before
	 * showing or comparing them. preferentialAmount has no setter.
	 */
	private double payPrice;
	private double payAmount;
	private double unpaidAmount;
	private double preferentialAmount;
	/**
	 * Payment date is display text with a getter only; nothing here parses it.
	 */
	private String paymentDateText;
	/**
	 * An Address object and a fullAddress string are held separately, and nothing in this class
	 * keeps the two in step.
	 */
	private Address address;
	private String fullAddress;
	/**
	 * expressNo can be set, but expressCompany has a getter only.
	 */
	private String expressNo;
	private String expressCompany;
	/**
	 * Stored and returned by reference; it is null until set.
	 */
	private List<OrderProduct> orderProduct;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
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

	public int getOrderType() {
		return orderType;
	}

	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}

	public int getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}

	public int getPayStatus() {
		return payStatus;
	}

	public void setPayStatus(int payStatus) {
		this.payStatus = payStatus;
	}

	public int getPayWay() {
		return payWay;
	}

	public void setPayWay(int payWay) {
		this.payWay = payWay;
	}

	public int getLogisticsStatus() {
		return logisticsStatus;
	}

	public int getDeliveryStatus() {
		return deliveryStatus;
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

	public double getPreferentialAmount() {
		return preferentialAmount;
	}

	public String getPaymentDateText() {
		return paymentDateText;
	}

	public Address getAddress() {
		return address;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	public String getFullAddress() {
		return fullAddress;
	}

	public void setFullAddress(String fullAddress) {
		this.fullAddress = fullAddress;
	}

	public String getExpressNo() {
		return expressNo;
	}

	public void setExpressNo(String expressNo) {
		this.expressNo = expressNo;
	}

	public String getExpressCompany() {
		return expressCompany;
	}

	public List<OrderProduct> getOrderProduct() {
		return orderProduct;
	}

	public void setOrderProduct(List<OrderProduct> orderProduct) {
		this.orderProduct = orderProduct;
	}
}
