/*
 * Groups the tracking steps of one waybill, identified by logisticsId, logisticsBillNo and
 * orderId, as a list of LogisticsSteps that the class stores and returns unchanged.
 */
package com.draretia.haipi.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 物流信息
 */
public class LogisticsTrace implements Serializable {

	private String logisticsId;
	private String logisticsBillNo;
    /**
     * The getter hands back the stored list itself, so the step order is whatever the setter's
     * caller supplied.
     */
    private List<LogisticsSteps> logisticsSteps;
	private String orderId;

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
	public void setLogisticsSteps(List<LogisticsSteps> logisticsSteps) {
		this.logisticsSteps = logisticsSteps;
	}
	public List<LogisticsSteps> getLogisticsSteps() {
		return this.logisticsSteps;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public String getOrderId() {
		return this.orderId;
	}

}
