/*
 * Parses JSON into an instance of the given class with a new Gson each call.
 */
package com.draretia.haipi.util;

import com.google.gson.Gson;

public class GsonUtil {

	public static <T> T jsonToBean(String json, Class<T> cls) {
		return new Gson().fromJson(json, cls);
	}
}
