/*
 * Wraps a list of GoodsItem entries under rows, which is null until set.
 */
package com.draretia.haipi.entity;

import java.util.List;

/**
 * 分类列表
 */
public class GoodsClassify{
	private List<GoodsItem> rows;

	public List<GoodsItem> getRows() {
		return rows;
	}

	public void setRows(List<GoodsItem> rows) {
		this.rows = rows;
	}
}
