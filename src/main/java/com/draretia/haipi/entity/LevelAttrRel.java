package com.draretia.haipi.entity;

import java.util.List;

/**
 * Links a parent attribute id to the ids of the attributes that depend on it.
 */
public class LevelAttrRel {
	private String fid;
	private List<String> subFids;

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public List<String> getSubFids() {
		return subFids;
	}
}
