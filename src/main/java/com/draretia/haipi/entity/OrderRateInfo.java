/*
 * Holds the buyer-side and seller-side Rate lists of an order, with a status number for each side,
 * as a Serializable bean without validation.
 */
package com.draretia.haipi.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 订单评价实体
 */
public class OrderRateInfo implements Serializable{
	private List<Rate> buyerRateList;

	private List<Rate> sellerRateList;

	/**
	 * Both status fields are ints that read 0 until set, so an unset status cannot be told apart
	 * from a reported 0.
	 */
	private int sellerRateStatus;

	private int buyerRateStatus;

	public int getSellerRateStatus() {
		return sellerRateStatus;
	}

	public void setSellerRateStatus(int sellerRateStatus) {
		this.sellerRateStatus = sellerRateStatus;
	}

	public int getBuyerRateStatus() {
		return buyerRateStatus;
	}

	public void setBuyerRateStatus(int buyerRateStatus) {
		this.buyerRateStatus = buyerRateStatus;
	}

	public List<Rate> getSellerRateList() {
		return sellerRateList;
	}

	public void setSellerRateList(List<Rate> sellerRateList) {
		this.sellerRateList = sellerRateList;
	}

	public List<Rate> getBuyerRateList() {
		return buyerRateList;
	}

	public void setBuyerRateList(List<Rate> buyerRateList) {
		this.buyerRateList = buyerRateList;
	}
}
