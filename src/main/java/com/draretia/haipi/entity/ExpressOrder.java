/*
 * Serializable logistics order, so it can be put in an Intent or Bundle as an extra. It carries
 * the status, the carrier, the tracking number, three date texts, sender and recipient details, a
 * remark, goods text and an amount. Several fields have getters only, so they keep just the values
 * they were filled with.
 */
package com.draretia.haipi.entity;

import java.io.Serializable;

/**
 * A logistics order. orderStatus: 1 下单成功, 2 等待取件, 3 发货中, 4 已完成.
 */
public class ExpressOrder implements Serializable {
	private String id;
	/**
	 * An int code; 0, the default before filling, matches none of the four listed states.
	 */
	private int orderStatus;
	/**
	 * expressCompanyName has no setter, unlike expressNo.
	 */
	private String expressCompanyName;
	private String expressNo;
	/**
	 * The three dates are plain strings, so sorting or comparing them as times needs parsing
	 * first.
	 */
	private String orderDateText;
	private String deliverDateText;
	private String handleDateText;
	private String senderName;
	/**
	 * senderMobile and senderAddress have getters only while senderName is settable; on the
	 * recipient side only the address lacks a setter.
	 */
	private String senderMobile;
	private String senderAddress;
	private String recipientName;
	private String recipientMobile;
	private String recipientAddress;
	private String remark;
	/**
	 * goodsInfo is a single read-only string, not a structured item list.
	 */
	private String goodsInfo;
	/**
	 * A double that defaults to 0.0 until setAmount, so an unfilled order reads as free.
	 */
	private double amount;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getExpressCompanyName() {
		return expressCompanyName;
	}

	public String getExpressNo() {
		return expressNo;
	}

	public void setExpressNo(String expressNo) {
		this.expressNo = expressNo;
	}

	public String getOrderDateText() {
		return orderDateText;
	}

	public void setOrderDateText(String orderDateText) {
		this.orderDateText = orderDateText;
	}

	public String getDeliverDateText() {
		return deliverDateText;
	}

	public String getHandleDateText() {
		return handleDateText;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getSenderMobile() {
		return senderMobile;
	}

	public String getSenderAddress() {
		return senderAddress;
	}

	public String getRecipientName() {
		return recipientName;
	}

	public void setRecipientName(String recipientName) {
		this.recipientName = recipientName;
	}

	public String getRecipientMobile() {
		return recipientMobile;
	}

	public void setRecipientMobile(String recipientMobile) {
		this.recipientMobile = recipientMobile;
	}

	public String getRecipientAddress() {
		return recipientAddress;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getGoodsInfo() {
		return goodsInfo;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}
}
