/*
 * Shows a loading or empty-data state inside a given view. A ViewGroup root gets a centered box
 * with a spinner and a text line added after its children; a TextView root just has its text
 * changed. Any other view is only shown or hidden. The constructor ends in reSet, so the state
 * starts as loading.
 */
package com.draretia.haipi.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Loading / "暂无数据" state shown inside the screen's nodata view. The root starts in the loading
 * state; hide() takes it off the screen.
 */
public class NoDataView {

    private View root;
    private ProgressBar pb_loading;
    private TextView tv_nodata;

    public NoDataView(View root) {
        this.root = root;
        // Each NoDataView built on the same ViewGroup adds another box.
        if (root instanceof ViewGroup) {
            Context context = root.getContext();
            LinearLayout box = new LinearLayout(context);
            box.setOrientation(LinearLayout.VERTICAL);
            box.setGravity(Gravity.CENTER);
            pb_loading = new ProgressBar(context);
            tv_nodata = new TextView(context);
            tv_nodata.setTextColor(Color.parseColor("#999999"));
            tv_nodata.setTextSize(15);
            tv_nodata.setGravity(Gravity.CENTER);
            box.addView(pb_loading);
            box.addView(tv_nodata);
            ((ViewGroup) root).addView(box, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else if (root instanceof TextView) {
            tv_nodata = (TextView) root;
        }
        // pb_loading and tv_nodata stay null when the root is neither kind, so each state method
        // checks them before use.
        reSet();
    }

    /** 加载中 */
    public void reSet() {
        root.setVisibility(View.VISIBLE);
        if (pb_loading != null) {
            pb_loading.setVisibility(View.VISIBLE);
        }
        if (tv_nodata != null) {
            tv_nodata.setText("加载中...");
        }
    }

    public void showNoData() {
        // Also makes the root visible again if hide() ran earlier.
        root.setVisibility(View.VISIBLE);
        if (pb_loading != null) {
            pb_loading.setVisibility(View.GONE);
        }
        if (tv_nodata != null) {
            tv_nodata.setText("暂无数据");
        }
    }

    public void hide() {
        root.setVisibility(View.GONE);
    }
}
