/*
 * Holds a rating's star level and text content; only the content has a setter. The class is
 * Java-serializable.
 */
package com.draretia.haipi.entity;

import java.io.Serializable;

public class Rate implements Serializable {
	private int starLevel;
	private String content;

	public int getStarLevel() {
		return starLevel;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
