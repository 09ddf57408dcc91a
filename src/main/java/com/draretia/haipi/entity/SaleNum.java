/*
 * Pairs an order date string with an int sale count; it is the count form of SaleAmount, which
 * stores a double amount.
 */
package com.draretia.haipi.entity;

public class SaleNum {

	private String orderDate;// 日期
	private int saleNum;// 销售数

	public String getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(String orderDate) {
		this.orderDate = orderDate;
	}

	public int getSaleNum() {
		return saleNum;
	}

	public void setSaleNum(int saleNum) {
		this.saleNum = saleNum;
	}
}
