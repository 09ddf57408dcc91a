/*
 * Wraps a single-object server reply with a code, a message and a typed payload, deserialized with
 * Gson.
 */
package com.draretia.haipi.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * 服务器返回的单个对象：{respCode, respMsg, dataResult}
 */
public class ResponseData<T> {

	private String respCode;

	private String respMsg;

	private T dataResult;

	public static <T> ResponseData<T> fromJson(String json, Class<T> clazz) {
		// TypeToken.getParameterized builds the type ResponseData<clazz>, so Gson turns dataResult
		// into clazz instead of a generic map. A new Gson is created on every call.
		return new Gson().fromJson(json, TypeToken.getParameterized(ResponseData.class, clazz).getType());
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

	public T getDataResult() {
		return dataResult;
	}

	public void setDataResult(T dataResult) {
		this.dataResult = dataResult;
	}
}
