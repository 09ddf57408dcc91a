/*
 * Reads the running app's version name from the package manager; if the lookup fails it logs the
 * stack trace and returns an empty string.
 */
package com.draretia.haipi.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {

	/**
	 * 当前应用的版本名称
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}
}
