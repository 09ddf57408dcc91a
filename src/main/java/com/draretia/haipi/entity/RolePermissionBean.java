/*
 * Holds a role's id, name and permission list; the class is Java-serializable.
 */
package com.draretia.haipi.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A role and the permissions it holds.
 */
public class RolePermissionBean implements Serializable {
	private String id;
	private String name;
	/**
	 * Has a getter but no setter, so the list can only be read, or changed in place through the
	 * returned reference.
	 */
	private List<RootBean> resourceList;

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

	public List<RootBean> getResourceList() {
		return resourceList;
	}
}
