package com.draretia.haipi.entity;

public class PushEntity {
	private int messageType;

	public int getMessageType() {
		return messageType;
	}
}
