/*
 * Serializable pair of an order date kept as text and a sales amount as a double; SurveyModel
 * keeps a list of these as points in a sales series.
 */
package com.draretia.haipi.entity;

import java.io.Serializable;

public class SaleAmount implements Serializable {

	private String orderDate;// 日期
	private double saleAmount;// 销售额

	public void setOrderDate(String orderDate) {
		this.orderDate = orderDate;
	}

	public String getOrderDate() {
		return orderDate;
	}

	public void setSaleAmount(double saleAmount) {
		this.saleAmount = saleAmount;
	}

	public double getSaleAmount() {
		return saleAmount;
	}
}
