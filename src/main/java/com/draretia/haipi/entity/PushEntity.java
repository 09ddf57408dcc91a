/*
 * Holds a pushed message's type, title, content and creation date as read-only values; it is
 * Java-serializable.
 */
package com.draretia.haipi.entity;

import java.io.Serializable;

public class PushEntity implements Serializable {
	private int messageType;
	private String title;
	private String content;
	private String createDate;

	public int getMessageType() {
		return messageType;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getCreateDate() {
		return createDate;
	}
}
