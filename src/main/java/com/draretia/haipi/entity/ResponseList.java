/*
 * Wraps a list server reply with a code, a message and a typed list payload, deserialized with
 * Gson.
 */
package com.draretia.haipi.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 服务器返回的列表：{respCode, respMsg, dataResult:[...]}
 */
public class ResponseList<T> {

	private String respCode;

	private String respMsg;

	private List<T> dataResult;

	public static <T> ResponseList<T> fromJson(String json, Class<T> clazz) {
		// getParameterized builds ResponseList<clazz>, so Gson converts each element of dataResult
		// into clazz. A new Gson is created on every call.
		return new Gson().fromJson(json, TypeToken.getParameterized(ResponseList.class, clazz).getType());
	}

	public String getRespCode() {
		return respCode;
	}

	public void setRespCode(String respCode) {
		this.respCode = respCode;
	}

	public String getRespMsg() {
		return respMsg;
	}

	public void setRespMsg(String respMsg) {
		this.respMsg = respMsg;
	}

	public List<T> getDataResult() {
		return dataResult;
	}

	public void setDataResult(List<T> dataResult) {
		this.dataResult = dataResult;
	}
}
