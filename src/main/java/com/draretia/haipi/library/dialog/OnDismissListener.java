package com.draretia.haipi.library.dialog;

/**
 * 可以对这种不会阻塞所在线程的Dialog或者PopupWindow设置一个可选的OnDismissListener
 */
public interface OnDismissListener {

	/**
	 * Invoke when an popup dismissed.
	 */
	void onDismiss(Object object);
}
