/*
 * Serializable wrapper for a list of LogisticsTrace entries, stored and returned by reference with
 * no checks.
 */
package com.draretia.haipi.entity;

import java.io.Serializable;
import java.util.List;

public class TraceInfo implements Serializable {

	private List<LogisticsTrace> logisticsTrace;

	public void setLogisticsTrace(List<LogisticsTrace> logisticsTrace) {
		this.logisticsTrace = logisticsTrace;
	}

	public List<LogisticsTrace> getLogisticsTrace() {
		return logisticsTrace;
	}
}
