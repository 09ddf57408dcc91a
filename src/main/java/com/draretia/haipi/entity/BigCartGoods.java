/*
 * Wrapper whose orderProduct list carries the CartGoods of an order, one per product.
 */
package com.draretia.haipi.entity;

import java.util.List;

public class BigCartGoods {
	private List<CartGoods> orderProduct;

	public List<CartGoods> getOrderProduct() {
		return orderProduct;
	}

	public void setOrderProduct(List<CartGoods> orderProduct) {
		this.orderProduct = orderProduct;
	}
}
