/*
 * Serializable summary of an order count and a sales amount, each with its growth figure, plus a
 * list of SaleAmount points for a trend line. The field notes mark the counts as this month's data
 * and the growth values as month-over-month rates; nothing is computed here.
 */
package com.draretia.haipi.entity;

import java.io.Serializable;
import java.util.List;

public class SurveyModel implements Serializable {

	private int orderNum;// 本月数据
	/**
	 * An int, while saleAmountIncrease is a double, so only the amount growth can hold a fraction.
	 */
	private int orderNumIncrease;// 环比增速
	private double saleAmount;// 本月数据
	private double saleAmountIncrease;// 环比增速
	private List<SaleAmount> saleAmountList;// 销售额渐变线

	public void setOrderNum(int orderNum) {
		this.orderNum = orderNum;
	}

	public int getOrderNum() {
		return orderNum;
	}

	public void setOrderNumIncrease(int orderNumIncrease) {
		this.orderNumIncrease = orderNumIncrease;
	}

	public int getOrderNumIncrease() {
		return orderNumIncrease;
	}

	public void setSaleAmount(double saleAmount) {
		this.saleAmount = saleAmount;
	}

	public double getSaleAmount() {
		return saleAmount;
	}

	public void setSaleAmountIncrease(double saleAmountIncrease) {
		this.saleAmountIncrease = saleAmountIncrease;
	}

	public double getSaleAmountIncrease() {
		return saleAmountIncrease;
	}

	public void setSaleAmountList(List<SaleAmount> saleAmountList) {
		this.saleAmountList = saleAmountList;
	}

	public List<SaleAmount> getSaleAmountList() {
		return saleAmountList;
	}
}
