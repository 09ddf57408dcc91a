/*
 * Converts sp to pixels, rounding half up: 14sp at scaledDensity 1.5 gives 21.
 */
package com.draretia.haipi.util;

import android.content.Context;

public class DensityUtils {

	public static int sp2px(Context context, float spVal) {
		return (int) (spVal * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}
}
