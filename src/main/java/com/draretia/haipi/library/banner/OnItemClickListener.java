/*
 * Callback carrying only the index of the clicked page.
 */
package com.draretia.haipi.library.banner;

public interface OnItemClickListener {
    public void onItemClick(int position);
}
