/*
 * ListView that feeds every touch event to a GestureDetector while still passing it on to the
 * normal ListView handling. A fling that is mainly horizontal and long enough calls onRightFling
 * or onLeftFling on the listener. With no listener set, flings are ignored.
 */
package com.draretia.haipi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * ListView that reports horizontal flings to its OnFlingListener.
 */
public class HSlidableListView extends ListView {

    private OnFlingListener mOnFlingListener;
    private GestureDetector mGestureDetector;

    public HSlidableListView(Context context) {
        super(context);
        init(context);
    }

    public HSlidableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HSlidableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // e1 can be null when the detector never saw the matching down event.
                if (mOnFlingListener == null || e1 == null || e2 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                // Needs more than 100 raw pixels of horizontal travel, and more horizontal than
                // vertical movement: dx -150 with dy 40 calls onLeftFling, while dx 80 is ignored.
                if (Math.abs(dx) > 100 && Math.abs(dx) > Math.abs(dy)) {
                    if (dx > 0) {
                        mOnFlingListener.onRightFling();
                    } else {
                        mOnFlingListener.onLeftFling();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    public void setOnFlingListener(OnFlingListener listener) {
        mOnFlingListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The detector's return value is ignored, so the ListView still handles every event that
        // reaches it here.
        mGestureDetector.onTouchEvent(ev);
        return super.onTouchEvent(ev);
    }

    public interface OnFlingListener {
        void onLeftFling();

        void onRightFling();
    }
}
