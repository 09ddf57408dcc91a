package com.draretia.haipi.library.dialog;

/**
 * Receives the clicked element and its position in the adapter.
 */
public interface OnItemClickListener {

	/**
	 * Invoked when an item is click in a adapter view.
	 */
	void onItemClick(Object item, int position);
}
