/*
 * Holds a product record with its subject, image, cargo number, status, price text, quality level
 * and amount on sale, plus its price ranges and SKU list. Setters store the given list references
 * and getters return those same references, so edits to a returned list change the model.
 */
package com.draretia.haipi.entity;

import java.util.List;

/**
 * A 1688 product with its SKUs. quantity and show are set on the client.
 */
public class GoodsRukuModel {
	private String productId;
	private String subject;
	/**
	 * Only a getter exists, so imageUrl cannot be assigned through this class's methods and stays
	 * null until something assigns it.
	 */
	private String imageUrl;
	private String cargoNumber;
	private String status;
	/**
	 * The price is text, unlike the double prices in the other beans. Parse it before any
	 * arithmetic; Double.parseDouble throws NumberFormatException on non-numeric text.
	 */
	private String price;
	private int qualityLevel;
	private int amountOnSale;
	/**
	 * An int that defaults to 0, so a new model starts with no quantity entered.
	 */
	private int quantity;
	private List<PriceRangesModle> priceRanges;
	/**
	 * Either list is null until it is set, so check for null before iterating.
	 */
	private List<SkuInfos> skuInfos;
	/**
	 * Defaults to false, so a new model starts with show off.
	 */
	private boolean show;

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getCargoNumber() {
		return cargoNumber;
	}

	public void setCargoNumber(String cargoNumber) {
		this.cargoNumber = cargoNumber;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public int getQualityLevel() {
		return qualityLevel;
	}

	public void setQualityLevel(int qualityLevel) {
		this.qualityLevel = qualityLevel;
	}

	public int getAmountOnSale() {
		return amountOnSale;
	}

	public void setAmountOnSale(int amountOnSale) {
		this.amountOnSale = amountOnSale;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public List<PriceRangesModle> getPriceRanges() {
		return priceRanges;
	}

	public void setPriceRanges(List<PriceRangesModle> priceRanges) {
		this.priceRanges = priceRanges;
	}

	public List<SkuInfos> getSkuInfos() {
		return skuInfos;
	}

	public void setSkuInfos(List<SkuInfos> skuInfos) {
		this.skuInfos = skuInfos;
	}

	public boolean isShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}
}
