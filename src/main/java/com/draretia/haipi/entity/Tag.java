package com.draretia.haipi.entity;

/**
 * Group and child position of a row in an expandable list, kept in a view tag.
 */
public class Tag {
	private int group;
	private int child;

	public Tag(int group, int child) {
		this.group = group;
		this.child = child;
	}

	public int getGroup() {
		return group;
	}

	public int getChild() {
		return child;
	}
}
