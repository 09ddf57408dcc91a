/*
 * Holds a notice type's id, title, content and an int status.
 */
package com.draretia.haipi.entity;

public class NotiType {
	private String id;
	private String title;
	private String content;
	/**
	 * appStatus has a getter but no setter, and no meaning for its values is defined here.
	 */
	private int appStatus;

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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getAppStatus() {
		return appStatus;
	}
}
