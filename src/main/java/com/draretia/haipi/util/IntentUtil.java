/*
 * Starts an activity by class; a non-activity context gets FLAG_ACTIVITY_NEW_TASK, since starting
 * from it without that flag throws.
 */
package com.draretia.haipi.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IntentUtil {

	public static void start_activity(Context context, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
