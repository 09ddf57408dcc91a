/*
 * Wrapper holding a rows list of News entries.
 */
package com.draretia.haipi.entity;

import java.util.List;

public class BigNews {
	private List<News> rows;

	public List<News> getRows() {
		return rows;
	}

	public void setRows(List<News> rows) {
		this.rows = rows;
	}
}
