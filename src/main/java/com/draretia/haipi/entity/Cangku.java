package com.draretia.haipi.entity;

import java.io.Serializable;

/**
 * A warehouse.
 */
public class Cangku implements Serializable {
	private String id;
	private String repertoryName;

	public Cangku(String repertoryName) {
		this.repertoryName = repertoryName;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRepertoryName() {
		return repertoryName;
	}

	/**
	 * Equal by name, so the "所属仓库" placeholder can be removed by a new instance.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof Cangku && repertoryName != null && repertoryName.equals(((Cangku) o).getRepertoryName());
	}

	@Override
	public int hashCode() {
		return repertoryName == null ? 0 : repertoryName.hashCode();
	}
}
