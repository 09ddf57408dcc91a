/*
 * Read-only result of an operation: a success flag, a service flag, QR content and an order ID,
 * none of which has a setter.
 */
package com.draretia.haipi.entity;

/**
 * 操作结果
 */
public class SuccessBean {

	private boolean success;

	//是否已在1688确认嗨批服务
	private boolean service;

	//二维码内容
	private String qr;

	private String aliOrderId;

	public boolean isSuccess() {
		return success;
	}

	public boolean isService() {
		return service;
	}

	public String getQr() {
		return qr;
	}

	public String getAliOrderId() {
		return aliOrderId;
	}
}
