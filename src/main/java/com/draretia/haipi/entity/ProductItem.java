/*
 * Holds one line of an order: product id, name, price, quantity, amount, discount, status, weight,
 * images, SKU list, rating info and a client-side chosen flag. Equality and hashing use productID
 * alone, so lines of the same product collapse to one entry in a hash-based set. The class is
 * Java-serializable.
 */
package com.draretia.haipi.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A line of a 1688 order. entryDiscount is in cents; choosed is set on the client.
 */
public class ProductItem implements Serializable {
	private String productID;
	private String name;
	private double price;
	private int quantity;
	private double itemAmount;
	/**
	 * Because the discount is in cents, divide by 100 for currency units; 150 stands for 1.50.
	 */
	private int entryDiscount;
	private String subItemIDString;
	private String status;
	private String weight;
	/**
	 * productImgUrl has a getter but no setter; it is null until assigned.
	 */
	private List<String> productImgUrl;
	/**
	 * SKU infos and rating info are held by reference and are null until set.
	 */
	private List<SkuInfo> skuInfos;
	private OrderRateInfo orderRateInfo;
	/**
	 * Defaults to false; it is not part of equals.
	 */
	private boolean choosed;

	public String getProductID() {
		return productID;
	}

	public void setProductID(String productID) {
		this.productID = productID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public double getItemAmount() {
		return itemAmount;
	}

	public void setItemAmount(double itemAmount) {
		this.itemAmount = itemAmount;
	}

	public int getEntryDiscount() {
		return entryDiscount;
	}

	public void setEntryDiscount(int entryDiscount) {
		this.entryDiscount = entryDiscount;
	}

	public String getSubItemIDString() {
		return subItemIDString;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public List<String> getProductImgUrl() {
		return productImgUrl;
	}

	public List<SkuInfo> getSkuInfos() {
		return skuInfos;
	}

	public void setSkuInfos(List<SkuInfo> skuInfos) {
		this.skuInfos = skuInfos;
	}

	public OrderRateInfo getOrderRateInfo() {
		return orderRateInfo;
	}

	public void setOrderRateInfo(OrderRateInfo orderRateInfo) {
		this.orderRateInfo = orderRateInfo;
	}

	public boolean isChoosed() {
		return choosed;
	}

	public void setChoosed(boolean choosed) {
		this.choosed = choosed;
	}

	/** One kind of goods per product, as DeliveryActivity counts the kinds chosen. */
	@Override
	public boolean equals(Object o) {
		// Lines with productID "A" and different SKUs or quantities are equal. With a null
		// productID this returns false for every argument, so such lines never merge in a set.
		return o instanceof ProductItem && productID != null && productID.equals(((ProductItem) o).getProductID());
	}

	@Override
	public int hashCode() {
		// Matches equals: a null id hashes to 0, and any other id uses String.hashCode, so equal
		// lines share a hash.
		return productID == null ? 0 : productID.hashCode();
	}
}
