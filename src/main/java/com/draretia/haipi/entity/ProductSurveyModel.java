/*
 * Carries two product statistics, a sale count and a sale amount, as a Serializable bean. The
 * amount is a double, and both read zero until set.
 */
package com.draretia.haipi.entity;

import java.io.Serializable;

/**
 * 商品信息流统计
 */
public class ProductSurveyModel implements Serializable {
    private int productSaleNum;//商品销量

	private double saleAmount;//销售额

	public int getProductSaleNum() {
		return productSaleNum;
	}

	public void setProductSaleNum(int productSaleNum) {
		this.productSaleNum = productSaleNum;
	}

	public double getSaleAmount() {
		return saleAmount;
	}

	public void setSaleAmount(double saleAmount) {
		this.saleAmount = saleAmount;
	}
}
