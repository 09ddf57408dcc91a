package com.draretia.haipi.entity;

/**
 * A grid entry: drawable resource id and label.
 */
public class Icon {
	private int icon;
	private String text;

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
