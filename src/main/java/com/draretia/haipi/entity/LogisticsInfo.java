/*
 * Describes one shipment: waybill and logistics ids, carrier id and name, status, remarks, a send
 * time kept as text, the goods sent as SendGoods entries and a Receiver. It is Serializable, so
 * for Java serialization to succeed its list contents and Receiver must be serializable too. It
 * declares no serialVersionUID, so the JVM computes one from the class shape, and changing the
 * fields changes that value.
 */
package com.draretia.haipi.entity;

import java.io.Serializable;
import java.util.List;

public class LogisticsInfo implements Serializable {

	/*阿里物流配送LogisticsInfo*/
	private String logisticsId;
	private String logisticsBillNo;
	/**
	 * orderEntryIds is a single String rather than a list, and this class applies no parsing or
	 * format check to it.
	 */
	private String orderEntryIds;
	private String status;
	private String logisticsCompanyId;
	private String logisticsCompanyName;
	private String remarks;
	private String serviceFeature;
	/**
	 * gmtSystemSend is kept as unparsed text, so any date arithmetic needs a conversion by the
	 * caller.
	 */
	private String gmtSystemSend;
	private List<SendGoods> sendGoods;
	private Receiver receiver;
	public void setLogisticsId(String logisticsId) {
		this.logisticsId = logisticsId;
	}
	public String getLogisticsId() {
		return this.logisticsId;
	}
	public void setLogisticsBillNo(String logisticsBillNo) {
		this.logisticsBillNo = logisticsBillNo;
	}
	public String getLogisticsBillNo() {
		return this.logisticsBillNo;
	}
	public void setOrderEntryIds(String orderEntryIds) {
		this.orderEntryIds = orderEntryIds;
	}
	public String getOrderEntryIds() {
		return this.orderEntryIds;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getStatus() {
		return this.status;
	}
	public void setLogisticsCompanyId(String logisticsCompanyId) {
		this.logisticsCompanyId = logisticsCompanyId;
	}
	public String getLogisticsCompanyId() {
		return this.logisticsCompanyId;
	}
	public void setLogisticsCompanyName(String logisticsCompanyName) {
		this.logisticsCompanyName = logisticsCompanyName;
	}
	public String getLogisticsCompanyName() {
		return this.logisticsCompanyName;
	}
	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
	public String getRemarks() {
		return this.remarks;
	}
	public void setServiceFeature(String serviceFeature) {
		this.serviceFeature = serviceFeature;
	}
	public String getServiceFeature() {
		return this.serviceFeature;
	}
	public void setGmtSystemSend(String gmtSystemSend) {
		this.gmtSystemSend = gmtSystemSend;
	}
	public String getGmtSystemSend() {
		return this.gmtSystemSend;
	}
	public void setSendGoods(List<SendGoods> sendGoods) {
		this.sendGoods = sendGoods;
	}
	public List<SendGoods> getSendGoods() {
		return this.sendGoods;
	}
	public void setReceiver(Receiver receiver) {
		this.receiver = receiver;
	}
	public Receiver getReceiver() {
		return this.receiver;
	}

}
