/*
 * A spec row holding quantity, stock and price. color and size stay null until setColor and
 * setSize, and show, like CartGoods.show, is false until set.
 */
package com.draretia.haipi.entity;

import java.util.List;

/**
 * One spec row of an order product. color and size are filled on the client from attrValues.
 */
public class CartItem {
	private String goodsId;
	private int goodsNum;
	/**
	 * avaStock has no setter, unlike goodsNum, so it keeps only the value it was filled with.
	 */
	private int avaStock;
	/**
	 * price is a double, so sums of prices can carry binary rounding, e.g. 0.1 + 0.2 gives
	 * 0.30000000000000004.
	 */
	private double price;
	private List<AttrValue> attrValues;
	private String color;
	private String size;
	private boolean show;

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public int getGoodsNum() {
		return goodsNum;
	}

	public void setGoodsNum(int goodsNum) {
		this.goodsNum = goodsNum;
	}

	public int getAvaStock() {
		return avaStock;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public List<AttrValue> getAttrValues() {
		return attrValues;
	}

	public void setAttrValues(List<AttrValue> attrValues) {
		this.attrValues = attrValues;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public boolean isShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}
}
