/*
 * Pairs a TraceInfo with a LogisticsInfo in one Serializable holder. Nothing here requires both,
 * so either may be null.
 */
package com.draretia.haipi.entity;

import java.io.Serializable;

public class LogisticsInformationBean implements Serializable {

	/*阿里物流和卖家自行配送*/
	private TraceInfo traceInfo;
	private LogisticsInfo logisticsInfo;
	public void setTraceInfo(TraceInfo traceInfo) {
		this.traceInfo = traceInfo;
	}
	public TraceInfo getTraceInfo() {
		return this.traceInfo;
	}
	public void setLogisticsInfo(LogisticsInfo logisticsInfo) {
		this.logisticsInfo = logisticsInfo;
	}
	public LogisticsInfo getLogisticsInfo() {
		return this.logisticsInfo;
	}

}
