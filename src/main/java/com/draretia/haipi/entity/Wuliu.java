/*
 * Holds a context text and a time string; only time has a setter.
 */
package com.draretia.haipi.entity;

public class Wuliu {
	private String context;
	private String time;

	public String getContext() {
		return context;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
