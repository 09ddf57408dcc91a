/*
 * Serializable category with an id and a name; shortName has only a getter, so it keeps whatever
 * it was filled with.
 */
package com.draretia.haipi.entity;

import java.io.Serializable;

public class Category implements Serializable {
	private String id;
	private String name;
	private String shortName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getShortName() {
		return shortName;
	}
}
