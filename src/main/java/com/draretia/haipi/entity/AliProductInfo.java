package com.draretia.haipi.entity;

import java.util.ArrayList;

/**
 * 1688 product info kept as JSON in aliProductInfoCache: its attributes and stock.
 */
public class AliProductInfo {
	private ArrayList<AliAttribute> attributes;
	private double amountOnSale;

	public ArrayList<AliAttribute> getAttributes() {
		return attributes;
	}

	public void setAttributes(ArrayList<AliAttribute> attributes) {
		this.attributes = attributes;
	}

	public double getAmountOnSale() {
		return amountOnSale;
	}

	public void setAmountOnSale(double amountOnSale) {
		this.amountOnSale = amountOnSale;
	}
}
