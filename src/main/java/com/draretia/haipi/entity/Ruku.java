package com.draretia.haipi.entity;

import java.util.List;

/**
 * A stock-in row. type 1 is an existing spec (goodsId), otherwise a new spec given by price and
 * attr (JSON text). color and size are set on the client.
 */
public class Ruku {
	private int type;
	private String goodsId;
	private String goodsName;
	private int quantity;
	private double price;
	private String attr;
	private List<AttrValue> attrValues;
	private String color;
	private String size;
	private boolean show;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getAttr() {
		return attr;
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
