/*
 * Contract for a page holder: createView builds the page view, then UpdateUI fills it with the
 * item at a position.
 */
package com.draretia.haipi.library.banner;

import android.content.Context;
import android.view.View;

public interface Holder<T> {
    View createView(Context context);
    void UpdateUI(Context context, int position, T data);
}
