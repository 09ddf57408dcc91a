/*
 * Plain bean of sale settings for an offer: stock on sale, minimum order quantity, flags for mixed
 * wholesale, price authorization and online trade, a quote type, a sale type and a unit. It has no
 * logic; each value is only stored and returned, and unset numbers read as 0 and flags as false.
 */
package com.draretia.haipi.entity;

public class SaleInfo {
	/**
	 * A double here, while SkuAttri keeps its stock as an int.
	 */
	private double amountOnSale;
	private int minOrderQuantity;
	private boolean mixWholeSale;
	private boolean priceAuth;
	/**
	 * Stored as a raw int; this class gives its values no meaning.
	 */
	private int quoteType;
	private String saleType;
	private boolean supportOnlineTrade;
	/**
	 * Free text; no check limits it.
	 */
	private String unit;

	public double getAmountOnSale() {
		return amountOnSale;
	}

	public void setAmountOnSale(double amountOnSale) {
		this.amountOnSale = amountOnSale;
	}

	public int getMinOrderQuantity() {
		return minOrderQuantity;
	}

	public void setMinOrderQuantity(int minOrderQuantity) {
		this.minOrderQuantity = minOrderQuantity;
	}

	public boolean isMixWholeSale() {
		return mixWholeSale;
	}

	public void setMixWholeSale(boolean mixWholeSale) {
		this.mixWholeSale = mixWholeSale;
	}

	public boolean isPriceAuth() {
		return priceAuth;
	}

	public void setPriceAuth(boolean priceAuth) {
		this.priceAuth = priceAuth;
	}

	public int getQuoteType() {
		return quoteType;
	}

	public void setQuoteType(int quoteType) {
		this.quoteType = quoteType;
	}

	public String getSaleType() {
		return saleType;
	}

	public void setSaleType(String saleType) {
		this.saleType = saleType;
	}

	public boolean isSupportOnlineTrade() {
		return supportOnlineTrade;
	}

	public void setSupportOnlineTrade(boolean supportOnlineTrade) {
		this.supportOnlineTrade = supportOnlineTrade;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

}
