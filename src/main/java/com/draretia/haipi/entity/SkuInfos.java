/*
 * Mutable holder for one SKU. It has identifiers, a cargo number, the stock on sale, a consign
 * price and a list of Attributes. It also has an order quantity, a type code, colour and size
 * values with their names and attribute IDs, and a show flag. skuId and specId have getters but no
 * setters in this class.
 */
package com.draretia.haipi.entity;

import java.util.List;

/**
 * One SKU of a 1688 product. quantity, type, show and the color/size fields are set on the client.
 */
public class SkuInfos {
	private String skuId;
	private String specId;
	private String cargoNumber;
	/**
	 * Plain int, so a SKU whose stock was never set reads as 0 on sale.
	 */
	private int amountOnSale;
	/**
	 * Held as a double, so sums of several prices can carry binary rounding error.
	 */
	private double consignPrice;
	/**
	 * Null until set. The getter hands back the stored list itself, so changes made through it
	 * change this SKU.
	 */
	private List<Attributes> attributes;
	/**
	 * Starts at 0 until setQuantity runs.
	 */
	private int quantity;
	/**
	 * Plain int code with no range check here; 0 when unset.
	 */
	private int type;
	private String color;
	private String colorName;
	private String colorAliAttrId;
	private String size;
	private String sizeName;
	private String sizeAliAttrId;
	/**
	 * False until setShow(true) is called.
	 */
	private boolean show;

	public String getSkuId() {
		return skuId;
	}

	public String getSpecId() {
		return specId;
	}

	public String getCargoNumber() {
		return cargoNumber;
	}

	public void setCargoNumber(String cargoNumber) {
		this.cargoNumber = cargoNumber;
	}

	public int getAmountOnSale() {
		return amountOnSale;
	}

	public void setAmountOnSale(int amountOnSale) {
		this.amountOnSale = amountOnSale;
	}

	public double getConsignPrice() {
		return consignPrice;
	}

	public void setConsignPrice(double consignPrice) {
		this.consignPrice = consignPrice;
	}

	public List<Attributes> getAttributes() {
		return attributes;
	}

	public void setAttributes(List<Attributes> attributes) {
		this.attributes = attributes;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getColorName() {
		return colorName;
	}

	public void setColorName(String colorName) {
		this.colorName = colorName;
	}

	public String getColorAliAttrId() {
		return colorAliAttrId;
	}

	public void setColorAliAttrId(String colorAliAttrId) {
		this.colorAliAttrId = colorAliAttrId;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getSizeName() {
		return sizeName;
	}

	public void setSizeName(String sizeName) {
		this.sizeName = sizeName;
	}

	public String getSizeAliAttrId() {
		return sizeAliAttrId;
	}

	public void setSizeAliAttrId(String sizeAliAttrId) {
		this.sizeAliAttrId = sizeAliAttrId;
	}

	public boolean isShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}
}
