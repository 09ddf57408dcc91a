package com.draretia.haipi.entity;

/**
 * A role a staff member can be given.
 */
public class Staff {
	private String id;
	private String name;

	public Staff(String name) {
		this.name = name;
	}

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
}
