/*
 * Wraps a single image URL string with a getter and a setter.
 */
package com.draretia.haipi.entity;

public class ShituImg {
	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
