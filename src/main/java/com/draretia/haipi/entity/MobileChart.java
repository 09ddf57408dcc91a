/*
 * Bundles a sales figure as a YingShouEntity with an Orders page for a chart; both are null until
 * set.
 */
package com.draretia.haipi.entity;

/**
 * 首页图表
 */
public class MobileChart {
	private YingShouEntity orderSale;
	private Orders orders;

	public YingShouEntity getOrderSale() {
		return orderSale;
	}

	public void setOrderSale(YingShouEntity orderSale) {
		this.orderSale = orderSale;
	}

	public Orders getOrders() {
		return orders;
	}

	public void setOrders(Orders orders) {
		this.orders = orders;
	}
}
