/*
 * Builds a full-screen dimmed overlay in code, holding a white panel with an optional title, an
 * optional message and a row or column of buttons. show adds it to the activity's content view and
 * dismiss removes it. Buttons are ordered destructive entries, then others, then cancel. Each
 * click dismisses first, then reports its index to the listener. The showing flag makes repeated
 * show or dismiss calls do nothing, and enter and exit animations are looked up from
 * AlertAnimateUtil by gravity.
 */
package com.draretia.haipi.library.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * iOS-like alert (centre) or action sheet (bottom) laid over the activity's content. Buttons are
 * the destructive ones then the others, numbered from 0 in that order; cancel is -1.
 */
public class AlertView {

    public enum Style {
        ActionSheet, Alert
    }

    private static final int CANCEL_POSITION = -1;

    private final Context context;
    private final OnItemClickListener onItemClickListener;
    private final ViewGroup decorView;
    private final FrameLayout rootView;
    private final LinearLayout contentContainer;
    private final int gravity;
    /**
     * Guards show and dismiss so the overlay is added at most once per show and removed once per
     * dismiss.
     */
    private boolean showing;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, OnItemClickListener onItemClickListener) {
        this.context = context;
        this.onItemClickListener = onItemClickListener;
        this.gravity = style == Style.Alert ? Gravity.CENTER : Gravity.BOTTOM;
        // The context must be an Activity, or the cast throws. The overlay goes into its content
        // frame rather than into a separate window.
        decorView = (ViewGroup) ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);

        rootView = new FrameLayout(context);
        rootView.setBackgroundColor(Color.parseColor("#60000000"));
        // Clickable so taps on the dimmed area are consumed and never reach the views below. There
        // is no listener, so such taps do not dismiss.
        rootView.setClickable(true);

        contentContainer = new LinearLayout(context);
        contentContainer.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(style == Style.Alert ? dp(8) : 0);
        contentContainer.setBackground(bg);
        // Clickable for the same reason, so taps inside the panel stay in the panel.
        contentContainer.setClickable(true);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
        if (style == Style.Alert) {
            lp.leftMargin = lp.rightMargin = dp(40);
        }
        rootView.addView(contentContainer, lp);

        if (!TextUtils.isEmpty(title)) {
            TextView tvTitle = text(title, 18, Color.BLACK);
            tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
            // The bottom padding is larger when no message follows, giving a lone title the same
            // spacing a message would get.
            tvTitle.setPadding(dp(15), dp(18), dp(15), TextUtils.isEmpty(msg) ? dp(18) : dp(5));
            contentContainer.addView(tvTitle);
        }
        if (!TextUtils.isEmpty(msg)) {
            TextView tvMsg = text(msg, 15, Color.parseColor("#666666"));
            tvMsg.setPadding(dp(15), dp(5), dp(15), dp(18));
            contentContainer.addView(tvMsg);
        }

        // Three parallel lists hold one entry per button: the label, the colour, and the index
        // reported on click.
        List<String> names = new ArrayList<String>();
        List<Integer> colors = new ArrayList<Integer>();
        List<Integer> positions = new ArrayList<Integer>();
        if (destructive != null) {
            for (String s : destructive) {
                names.add(s);
                colors.add(Color.parseColor("#FF3B30"));
                // The index is the button's place among the non-cancel buttons. For example, two
                // destructive entries and one other give 0, 1 and 2.
                positions.add(names.size() - 1);
            }
        }
        if (others != null) {
            for (String s : others) {
                names.add(s);
                colors.add(Color.parseColor("#007AFF"));
                positions.add(names.size() - 1);
            }
        }
        // Only a null cancel adds no button; an empty string still adds one that reports -1.
        if (cancel != null) {
            names.add(cancel);
            colors.add(Color.parseColor("#007AFF"));
            positions.add(CANCEL_POSITION);
        }

        // An Alert with one or two buttons lays them side by side. More buttons, or an action
        // sheet, stack them.
        boolean horizontal = style == Style.Alert && names.size() <= 2;
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(horizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        for (int i = 0; i < names.size(); i++) {
            // In a row, a vertical line goes between buttons. In a column, a horizontal line goes
            // before every button except a first one that has no title or message above it.
            if (horizontal ? i > 0 : i > 0 || contentContainer.getChildCount() > 0) {
                buttons.addView(line(), horizontal
                        ? new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT)
                        : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            TextView button = text(names.get(i), 17, colors.get(i));
            button.setPadding(dp(10), dp(12), dp(10), dp(12));
            // Copied into a final local so each listener keeps its own index.
            final int position = positions.get(i);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (AlertView.this.onItemClickListener != null) {
                        AlertView.this.onItemClickListener.onItemClick(AlertView.this, position);
                    }
                }
            });
            buttons.addView(button, horizontal
                    ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // A row needs one line above it to separate it from the title or message. A column has
        // already drawn its own first line.
        if (horizontal && contentContainer.getChildCount() > 0) {
            contentContainer.addView(line(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        contentContainer.addView(buttons);
    }

    public void show() {
        if (showing) {
            return;
        }
        showing = true;
        decorView.addView(rootView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A result of -1 skips the enter animation.
        int res = AlertAnimateUtil.getAnimationResource(gravity, true);
        if (res != -1) {
            contentContainer.startAnimation(AnimationUtils.loadAnimation(context, res));
        }
    }

    public void dismiss() {
        if (!showing) {
            return;
        }
        showing = false;
        // Removal waits for the exit animation's duration so the animation can play. With no
        // animation it is posted with zero delay.
        long duration = 0;
        int res = AlertAnimateUtil.getAnimationResource(gravity, false);
        if (res != -1) {
            Animation out = AnimationUtils.loadAnimation(context, res);
            duration = out.getDuration();
            contentContainer.startAnimation(out);
        }
        decorView.postDelayed(new Runnable() {
            @Override
            public void run() {
                decorView.removeView(rootView);
            }
        }, duration);
    }

    private View line() {
        View line = new View(context);
        line.setBackgroundColor(Color.parseColor("#DDDDDD"));
        return line;
    }

    private TextView text(String s, int sp, int color) {
        TextView tv = new TextView(context);
        tv.setText(s);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setTextColor(color);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    /**
     * Converts dp to pixels by screen density, truncating, e.g. 40 dp at density 2.75 gives 110
     * px.
     */
    private int dp(int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density);
    }
}
