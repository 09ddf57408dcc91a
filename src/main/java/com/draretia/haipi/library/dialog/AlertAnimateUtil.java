/*
 * Maps a dialog gravity and a direction to an animation resource: BOTTOM slides and CENTER fades.
 * Any other gravity returns -1, and so do combined flags such as BOTTOM|CENTER_HORIZONTAL, since
 * the switch matches exact values only.
 */
package com.draretia.haipi.library.dialog;

import android.view.Gravity;

import com.draretia.haipi.R;

public class AlertAnimateUtil {

	private static final int INVALID = -1;

	static int getAnimationResource(int gravity, boolean isInAnimation) {
		int resId = INVALID;
		switch (gravity) {
		case Gravity.BOTTOM:
			resId = isInAnimation ? R.anim.slide_in_bottom
					: R.anim.slide_out_bottom;
			break;

		case Gravity.CENTER:
			resId = isInAnimation ? R.anim.fade_in_center
					: R.anim.fade_out_center;
			break;

		default:
			break;
		}
		return resId;
	}
}
