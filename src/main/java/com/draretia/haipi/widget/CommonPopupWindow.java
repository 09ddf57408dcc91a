/*
 * Wraps an inflated layout in a focusable PopupWindow. The constructor inflates the layout, calls
 * initView and initEvent, creates the window, then calls initWindow. During the first two calls
 * mInstance is still null. A subclass's own field initializers have also not run yet, because the
 * superclass constructor runs first.
 */
package com.draretia.haipi.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

/**
 * PopupWindow around an inflated layout; subclasses find their views in initView() and may adjust
 * the window in initWindow().
 */
public abstract class CommonPopupWindow {

    protected Context context;
    protected View contentView;
    protected PopupWindow mInstance;

    public CommonPopupWindow(Context context, int layoutRes, int width, int height) {
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(layoutRes, null, false);
        initView();
        initEvent();
        // focusable true lets the window take key events, so Back closes it.
        mInstance = new PopupWindow(contentView, width, height, true);
        initWindow();
    }

    public View getContentView() {
        return contentView;
    }

    public PopupWindow getPopupWindow() {
        return mInstance;
    }

    protected abstract void initView();

    protected abstract void initEvent();

    protected void initWindow() {
        // A transparent background plus outside touchable lets a touch outside close the window.
        mInstance.setBackgroundDrawable(new ColorDrawable(0x00000000));
        mInstance.setOutsideTouchable(true);
        mInstance.setTouchable(true);
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        mInstance.showAtLocation(parent, gravity, x, y);
    }
}
