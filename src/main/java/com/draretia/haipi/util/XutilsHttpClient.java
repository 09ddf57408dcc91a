/*
 * Lazily builds one shared HttpUtils under the class lock; setting client to null makes the next
 * call build a fresh one.
 */
package com.draretia.haipi.util;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;

/**
 * 全局共用一个HttpUtils，保持登录会话的cookie；退出登录时置为null
 */
public class XutilsHttpClient {
	public static HttpUtils client;

	public static synchronized HttpUtils getInstance(Context context) {
		if (client == null) {
			client = new HttpUtils();
		}
		return client;
	}
}
