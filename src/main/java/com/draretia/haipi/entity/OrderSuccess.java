/*
 * Holds a pre-order id and a code url; both can only be read and have no setters.
 */
package com.draretia.haipi.entity;

import java.io.Serializable;

public class OrderSuccess implements Serializable {
	private String preOrderID;
	private String codeUrl;

	public String getPreOrderID() {
		return preOrderID;
	}

	public String getCodeUrl() {
		return codeUrl;
	}
}
