/*
 * Carries a freight template ID and a shipping address as an ID plus display text. Only the
 * address ID has a setter; the other two fields are only read.
 */
package com.draretia.haipi.entity;

public class ShippingInfo {
	private String freightTemplateID;
	private String sendGoodsAddressId;
	private String sendGoodsAddressText;

	public String getFreightTemplateID() {
		return freightTemplateID;
	}

	public String getSendGoodsAddressId() {
		return sendGoodsAddressId;
	}

	public void setSendGoodsAddressId(String sendGoodsAddressId) {
		this.sendGoodsAddressId = sendGoodsAddressId;
	}

	public String getSendGoodsAddressText() {
		return sendGoodsAddressText;
	}
}
