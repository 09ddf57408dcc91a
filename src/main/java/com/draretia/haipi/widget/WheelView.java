/*
 * Vertical picker built on a ScrollView holding one column of text rows: offset blank rows, the
 * items, then offset blank rows again. Scrolling maps scrollY to selectedIndex and recolors the
 * rows. On finger lift, a task polls the scroll position every 50 ms and, once it stops changing,
 * snaps to the selected row. setOffset must be called before setItems, since the padding rows and
 * the wheel height are built there.
 */
package com.draretia.haipi.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel: shows offset rows above and below the selected row and snaps to a row
 * when scrolling stops.
 */
public class WheelView extends ScrollView {

    private LinearLayout views;
    private final List<String> items = new ArrayList<String>();
    /**
     * Blank rows above and below the items; the wheel shows offset*2+1 rows with the selection in
     * the middle.
     */
    private int offset = 1;
    /**
     * Height of one row, taken from the first row created and reused for all rows, since every row
     * has the same style.
     */
    private int itemHeight;
    private int selectedIndex;
    private int initialY;

    /**
     * Snap check: two reads 50 ms apart that match mean the fling has ended, so it scrolls to the
     * exact row of selectedIndex; otherwise it records the new position and checks again.
     */
    private final Runnable scrollerTask = new Runnable() {
        @Override
        public void run() {
            int newY = getScrollY();
            if (initialY == newY) {
                if (itemHeight > 0) {
                    smoothScrollTo(0, selectedIndex * itemHeight);
                }
            } else {
                initialY = newY;
                postDelayed(this, 50);
            }
        }
    };

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setVerticalScrollBarEnabled(false);
        views = new LinearLayout(context);
        views.setOrientation(LinearLayout.VERTICAL);
        addView(views);
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setItems(List<String> list) {
        items.clear();
        items.addAll(list);
        views.removeAllViews();
        for (int i = 0; i < offset; i++) {
            views.addView(createView(""));
        }
        for (String item : items) {
            views.addView(createView(item));
        }
        for (int i = 0; i < offset; i++) {
            views.addView(createView(""));
        }
        // Resized only when layout params already exist: with offset 1 and 60 px rows, the wheel
        // becomes 180 px tall.
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null && itemHeight > 0) {
            lp.height = itemHeight * (offset * 2 + 1);
            setLayoutParams(lp);
        }
        // A new list always starts at its first item at scroll 0.
        selectedIndex = 0;
        scrollTo(0, 0);
        refreshItemView();
    }

    public String getSeletedItem() {
        if (items.isEmpty()) {
            return "";
        }
        return items.get(selectedIndex);
    }

    private TextView createView(String text) {
        TextView tv = new TextView(getContext());
        tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        tv.setSingleLine(true);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        tv.setGravity(Gravity.CENTER);
        // 15 dp of padding on all sides, converted to pixels with the screen density.
        int padding = (int) (15 * getResources().getDisplayMetrics().density);
        tv.setPadding(padding, padding, padding, padding);
        tv.setText(text);
        // measure(0, 0) means UNSPECIFIED on both sides, giving the text's natural height plus
        // padding.
        if (itemHeight == 0) {
            tv.measure(0, 0);
            itemHeight = tv.getMeasuredHeight();
        }
        return tv;
    }

    private void refreshItemView() {
        for (int i = 0; i < views.getChildCount(); i++) {
            TextView tv = (TextView) views.getChildAt(i);
            // Child index is shifted by offset because the first offset children are blank: with
            // offset 1, item 0 is child 1.
            tv.setTextColor(i == selectedIndex + offset ? Color.parseColor("#0288ce") : Color.parseColor("#bbbbbb"));
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (itemHeight == 0 || items.isEmpty()) {
            return;
        }
        // Nearest row wins: with 60 px rows, scrollY 100 gives 1.67, which rounds to index 2 and
        // is then clamped to the last item.
        int index = Math.round((float) t / itemHeight);
        selectedIndex = Math.max(0, Math.min(items.size() - 1, index));
        refreshItemView();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only a finger lift starts the snap check; the fling that follows keeps moving the scroll
        // until two polls match.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            initialY = getScrollY();
            postDelayed(scrollerTask, 50);
        }
        return super.onTouchEvent(ev);
    }
}
