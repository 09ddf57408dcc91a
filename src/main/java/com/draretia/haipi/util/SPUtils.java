/*
 * Stores and reads single values in one private preferences file named haipi. The typed setter or
 * getter is chosen from the runtime class of the value or of the default. Writes use commit, so
 * each call blocks until the file is written.
 */
package com.draretia.haipi.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences存取工具，值的类型由传入的值或默认值决定
 */
public class SPUtils {
	private static final String FILE_NAME = "haipi";

	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 保存数据，value为null时删除该key
	 */
	public static void put(Context context, String key, Object value) {
		SharedPreferences.Editor editor = getSp(context).edit();
		// A null value removes the key instead of storing anything.
		if (value == null) {
			editor.remove(key);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else {
			// Any other type, such as Double, is stored as its toString() text, so it reads back
			// only as a String.
			editor.putString(key, value.toString());
		}
		editor.commit();
	}

	public static Object get(Context context, String key, Object defaultValue) {
		SharedPreferences sp = getSp(context);
		// The default's type must match how the key was written: reading a key stored as an
		// Integer with a Long default throws ClassCastException.
		if (defaultValue instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultValue);
		} else if (defaultValue instanceof Integer) {
			return sp.getInt(key, (Integer) defaultValue);
		} else if (defaultValue instanceof Long) {
			return sp.getLong(key, (Long) defaultValue);
		} else if (defaultValue instanceof Float) {
			return sp.getFloat(key, (Float) defaultValue);
		}
		// A String or null default reads a string; a non-string stored under the key makes
		// getString throw ClassCastException.
		return sp.getString(key, (String) defaultValue);
	}

	public static void remove(Context context, String key) {
		getSp(context).edit().remove(key).commit();
	}
}
