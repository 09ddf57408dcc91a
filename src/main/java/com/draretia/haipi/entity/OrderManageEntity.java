/*
 * Wraps a page of OrderManage rows; rows is null until set.
 */
package com.draretia.haipi.entity;

import java.util.List;

/**
 * 订单管理
 */
public class OrderManageEntity {
	private List<OrderManage> rows;

	public List<OrderManage> getRows() {
		return rows;
	}

	public void setRows(List<OrderManage> rows) {
		this.rows = rows;
	}
}
