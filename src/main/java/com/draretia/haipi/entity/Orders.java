/*
 * Wraps a list of OrderManage rows, which is null until set.
 */
package com.draretia.haipi.entity;

import java.util.List;

public class Orders {
	private List<OrderManage> rows;

	public List<OrderManage> getRows() {
		return rows;
	}

	public void setRows(List<OrderManage> rows) {
		this.rows = rows;
	}
}
