/*
 * Holds a payment-way code as a string and turns it into a display label when it is read.
 */
package com.draretia.haipi.entity;

import java.io.Serializable;

public class TradeTerm implements Serializable {
	private String payWay;

	/**
	 * Codes "1" to "10", "12" and "13" map to fixed Chinese labels. Any other value, such as "11",
	 * is returned as stored, and a null code returns null because the literal is the receiver of
	 * each equals call.
	 */
	public String getPayWay() {
		if ("1".equals(payWay)) {
			return "支付宝";
		} else if ("2".equals(payWay)) {
			return "网商银行信任付";
		} else if ("3".equals(payWay)) {
			return "诚e赊";
		} else if ("4".equals(payWay)) {
			return "银行转账";
		} else if ("5".equals(payWay)) {
			return "赊销宝";
		} else if ("6".equals(payWay)) {
			return "电子承兑票据";
		} else if ("7".equals(payWay)) {
			return "账期支付";
		} else if ("8".equals(payWay)) {
			return "合并支付渠道";
		} else if ("9".equals(payWay)) {
			return "无打款";
		} else if ("10".equals(payWay)) {
			return "零售通赊购";
		} else if ("12".equals(payWay)) {
			return "声明付款";
		} else if ("13".equals(payWay)) {
			return "支付平台";
		}
		return payWay;
	}

	public void setPayWay(String payWay) {
		this.payWay = payWay;
	}

}
