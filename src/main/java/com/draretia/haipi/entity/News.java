/*
 * Holds a news entry's id, title and banner; the banner has a getter but no setter.
 */
package com.draretia.haipi.entity;

public class News {
	private String id;
	private String title;
	private String banner;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBanner() {
		return banner;
	}
}
