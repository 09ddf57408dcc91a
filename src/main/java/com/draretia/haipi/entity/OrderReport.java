/*
 * Collects sales figures for a report: an overall amount and count, a list of SaleNum counts, a
 * list of YingShouEntity amounts, and an unpaid amount.
 */
package com.draretia.haipi.entity;

import java.util.List;

/**
 * 首页统计
 */
public class OrderReport {
	/**
	 * Amounts are doubles, so a value like 0.1 is not held exactly and sums can show rounding;
	 * unset amounts read 0.0.
	 */
	private double saleTotalAmount;
	private int saleTotalNum;
	private List<SaleNum> saleNumList;
	private List<YingShouEntity> saleAmountList;
	private double unpaidAmount;
	public double getSaleTotalAmount() {
		return saleTotalAmount;
	}
	public void setSaleTotalAmount(double saleTotalAmount) {
		this.saleTotalAmount = saleTotalAmount;
	}
	public int getSaleTotalNum() {
		return saleTotalNum;
	}
	public void setSaleTotalNum(int saleTotalNum) {
		this.saleTotalNum = saleTotalNum;
	}
	public List<SaleNum> getSaleNumList() {
		return saleNumList;
	}
	public void setSaleNumList(List<SaleNum> saleNumList) {
		this.saleNumList = saleNumList;
	}
	public List<YingShouEntity> getSaleAmountList() {
		return saleAmountList;
	}
	public void setSaleAmountList(List<YingShouEntity> list) {
		this.saleAmountList = list;
	}
	public double getUnpaidAmount() {
		return unpaidAmount;
	}
	public void setUnpaidAmount(double unpaidAmount) {
		this.unpaidAmount = unpaidAmount;
	}
}
