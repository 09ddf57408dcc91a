/*
 * Product-level order entry holding its quantity, total price and CartItem rows.
 */
package com.draretia.haipi.entity;

import java.util.List;

/**
 * One product of an order with its spec rows. show is set on the client.
 */
public class CartGoods {
	private String productId;
	private String productName;
	/**
	 * productNum and productTotalPrice are stored as given; nothing here recomputes them from
	 * items when an item's goodsNum changes.
	 */
	private int productNum;
	/**
	 * productTotalPrice has a getter only.
	 */
	private double productTotalPrice;
	private List<CartItem> items;
	/**
	 * show is false until setShow and is separate from each CartItem's own show flag.
	 */
	private boolean show;

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public int getProductNum() {
		return productNum;
	}

	public void setProductNum(int productNum) {
		this.productNum = productNum;
	}

	public double getProductTotalPrice() {
		return productTotalPrice;
	}

	public List<CartItem> getItems() {
		return items;
	}

	public void setItems(List<CartItem> items) {
		this.items = items;
	}

	public boolean isShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}
}
