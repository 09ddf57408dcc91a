/*
 * Serializable holder of a single imInPlatform string, with a getter only.
 */
package com.draretia.haipi.entity;

import java.io.Serializable;

public class BuyerContact implements Serializable {
	private String imInPlatform;

	public String getImInPlatform() {
		return imInPlatform;
	}
}
