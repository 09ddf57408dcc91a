/*
 * Holds a product name and a goods count as a plain mutable bean; until they are set, the name is
 * null and the count is 0.
 */
package com.draretia.haipi.entity;

public class GoodModel {
	private String productName;
	private int goodsNum;

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public int getGoodsNum() {
		return goodsNum;
	}

	public void setGoodsNum(int goodsNum) {
		this.goodsNum = goodsNum;
	}
}
