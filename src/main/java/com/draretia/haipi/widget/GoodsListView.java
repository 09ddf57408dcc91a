/*
 * ListView that, when intercept is false, stops its scrolling ancestors from taking the gesture,
 * so the list scrolls by itself. The request is made on each ACTION_DOWN and lifted on up or
 * cancel. The default true leaves the parent's handling unchanged.
 */
package com.draretia.haipi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * ListView placed inside a scrolling page. With setIntercept(false) the page no longer takes the
 * touches, so the list scrolls by itself.
 */
public class GoodsListView extends ListView {

    private boolean intercept = true;

    public GoodsListView(Context context) {
        super(context);
    }

    public GoodsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GoodsListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setIntercept(boolean intercept) {
        this.intercept = intercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getParent() != null) {
            int action = ev.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                // requestDisallowInterceptTouchEvent travels up through every ancestor, so outer
                // scroll views also stop claiming this gesture.
                getParent().requestDisallowInterceptTouchEvent(!intercept);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // Lifted at the end of every gesture so later touches elsewhere start out normal.
                getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        return super.onInterceptTouchEvent(ev);
    }
}
