// Stand-in for the Umeng push SDK's message entity.
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

public class UMessage {
	public static final String DISPLAY_TYPE_NOTIFICATION = "notification";
	public static final String DISPLAY_TYPE_CUSTOM = "custom";

	public String display_type = DISPLAY_TYPE_NOTIFICATION;
	public String title;
	public String text;
	public String custom;
	public Map<String, String> extra = new HashMap<String, String>();

	/**
	 * Umeng builds UMessage from JSON; these constructors are stub-only.
	 */
	public UMessage() {
	}

	public UMessage(String title, String text) {
		this.title = title;
		this.text = text;
	}
}
