/*
 * One SKU entry: a stock amount kept as a double and the list of ShituAttr attributes that mark
 * the SKU. It has no logic beyond getters and setters.
 */
package com.draretia.haipi.entity;

import java.util.List;

public class ShituSkuInfo {

	private double amountOnSale; // 库存
	private List<ShituAttr> attributes; // sku属性列表

	public double getAmountOnSale() {
		return amountOnSale;
	}

	public void setAmountOnSale(double amountOnSale) {
		this.amountOnSale = amountOnSale;
	}

	public List<ShituAttr> getAttributes() {
		return attributes;
	}

	public void setAttributes(List<ShituAttr> attributes) {
		this.attributes = attributes;
	}

}
