/*
 * Sales totals: a total sale count held as a string, total and unpaid amounts as doubles, and a
 * list of YingShouEntity rows. No total is checked against the rows.
 */
package com.draretia.haipi.entity;

import java.util.List;

public class YingShou {
	private String saleTotalNum;
	private double saleTotalAmount;
	private double unpaidAmount;

	public List<YingShouEntity> getSaleAmountList() {
		return saleAmountList;
	}

	public void setSaleAmountList(List<YingShouEntity> saleAmountList) {
		this.saleAmountList = saleAmountList;
	}

	public double getSaleTotalAmount() {
		return saleTotalAmount;
	}

	public void setSaleTotalAmount(double saleTotalAmount) {
		this.saleTotalAmount = saleTotalAmount;
	}

	public String getSaleTotalNum() {
		return saleTotalNum;
	}

	public void setSaleTotalNum(String saleTotalNum) {
		this.saleTotalNum = saleTotalNum;
	}

	public double getUnpaidAmount() {
		return unpaidAmount;
	}

	public void setUnpaidAmount(double unpaidAmount) {
		this.unpaidAmount = unpaidAmount;
	}

	/**
	 * Declared after the accessors that use it; field order inside a class does not affect them.
	 */
	private List<YingShouEntity> saleAmountList;
}
