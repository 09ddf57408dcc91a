/*
 * Wraps a private ViewPager and a row of indicator dots in one layout, and drives them from a list
 * of data items and a holder factory. With looping on and more than one item, the adapter reports
 * a long virtual page range. Each virtual position maps back to a data index by modulo, and paging
 * starts in the middle so the user can swipe either way. A posted runnable advances one page per
 * interval while turning is set, and window attach and detach re-post or cancel it. Page selection
 * recolours the dots from the same modulo index.
 */
package com.draretia.haipi.library.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 翻页广告栏: a ViewPager whose pages come from Holders, with an indicator strip at the bottom,
 * optional endless looping and automatic turning.
 */
public class ConvenientBanner<T> extends RelativeLayout {

    /** Pages offered in each direction when looping. */
    private static final int LOOP_PAGES = 300;

    /**
     * setPages replaces this by reference, so the caller's list is used directly.
     */
    private List<T> mDatas = new ArrayList<T>();
    private CBViewHolderCreator<?> holderCreator;
    private final CBViewPager viewPager;
    private final LinearLayout loPageTurningPoint;
    private final ArrayList<ImageView> mPointViews = new ArrayList<ImageView>();
    /**
     * Two drawable ids: index 0 for unselected dots and index 1 for the selected dot.
     */
    private int[] pageIndicatorId;
    private final BannerAdapter adapter = new BannerAdapter();
    private OnItemClickListener onItemClickListener;
    private boolean canLoop = true;
    /**
     * Delay in milliseconds between automatic turns, as passed to postDelayed.
     */
    private long autoTurningTime;
    private boolean turning;

    private final Runnable adSwitchTask = new Runnable() {
        @Override
        public void run() {
            // The task re-posts itself only while turning is set and there are at least two items.
            if (turning && getRealCount() > 1) {
                int next = viewPager.getCurrentItem() + 1;
                // Wraps to page 0 at the end of the range. With looping on, that end lies
                // count*600 pages away. With looping off, 3 items go 0, 1, 2, 0.
                if (next >= adapter.getCount()) {
                    next = 0;
                }
                viewPager.setCurrentItem(next);
                postDelayed(adSwitchTask, autoTurningTime);
            }
        }
    };

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new CBViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        loPageTurningPoint = new LinearLayout(context);
        loPageTurningPoint.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.addRule(CENTER_HORIZONTAL);
        lp.bottomMargin = dp(10);
        addView(loPageTurningPoint, lp);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator();
            }
        });
    }

    /**
     * The adapter is notified of the new data before it is reattached, and the start item depends
     * on the new count. For example, 4 items with looping start at page 1200, which is data index
     * 0.
     */
    public ConvenientBanner<T> setPages(CBViewHolderCreator<?> holderCreator, List<T> datas) {
        this.holderCreator = holderCreator;
        this.mDatas = datas;
        adapter.notifyDataSetChanged();
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(getStartItem(), false);
        // Rebuilds the dots only if an indicator was set earlier, so the dot count follows the new
        // data.
        if (pageIndicatorId != null) {
            setPageIndicator(pageIndicatorId);
        }
        return this;
    }

    /**
     * Creates one dot per data item. Called before setPages, it makes no dots because the list is
     * empty, and setPages rebuilds them later.
     */
    public ConvenientBanner<T> setPageIndicator(int[] page_indicatorId) {
        pageIndicatorId = page_indicatorId;
        loPageTurningPoint.removeAllViews();
        mPointViews.clear();
        int padding = dp(5);
        for (int i = 0; i < getRealCount(); i++) {
            ImageView pointView = new ImageView(getContext());
            pointView.setPadding(padding, 0, padding, 0);
            mPointViews.add(pointView);
            loPageTurningPoint.addView(pointView);
        }
        updateIndicator();
        return this;
    }

    public ConvenientBanner<T> setPointViewVisible(boolean visible) {
        loPageTurningPoint.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public ConvenientBanner<T> setCanTouch(boolean canTouch) {
        viewPager.canTouch = canTouch;
        return this;
    }

    /**
     * Keeps the visible item when toggling. The data index is taken before the flag changes, then
     * added to the new start item. For example, 5 items on page 1502 (index 2) land on page 2 when
     * looping is turned off.
     */
    public ConvenientBanner<T> setCanLoop(boolean canLoop) {
        if (this.canLoop != canLoop) {
            int real = getRealPosition(viewPager.getCurrentItem());
            this.canLoop = canLoop;
            adapter.notifyDataSetChanged();
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(getStartItem() + real, false);
        }
        return this;
    }

    /**
     * Removing the pending task first keeps only one in the queue, so repeated calls do not speed
     * up turning.
     */
    public ConvenientBanner<T> startTurning(long autoTurningTime) {
        removeCallbacks(adSwitchTask);
        this.autoTurningTime = autoTurningTime;
        turning = true;
        postDelayed(adSwitchTask, autoTurningTime);
        return this;
    }


    public ConvenientBanner<T> setPageTransformer(ViewPager.PageTransformer transformer) {
        viewPager.setPageTransformer(true, transformer);
        return this;
    }

    public ConvenientBanner<T> setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        return this;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the pending turn while detached. turning stays set so onAttachedToWindow can
        // resume it.
        removeCallbacks(adSwitchTask);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (turning) {
            removeCallbacks(adSwitchTask);
            postDelayed(adSwitchTask, autoTurningTime);
        }
    }

    private int getRealCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    /**
     * The middle of the virtual range: count*300 out of count*600 pages. It is a multiple of
     * count, so it maps to data index 0.
     */
    private int getStartItem() {
        return canLoop && getRealCount() > 1 ? getRealCount() * LOOP_PAGES : 0;
    }

    /**
     * Maps a virtual page to a data index, e.g. page 1203 with 4 items gives 3. The zero check
     * avoids dividing by zero when there is no data.
     */
    private int getRealPosition(int position) {
        int count = getRealCount();
        return count == 0 ? 0 : position % count;
    }

    private void updateIndicator() {
        if (pageIndicatorId == null || mPointViews.isEmpty()) {
            return;
        }
        int current = getRealPosition(viewPager.getCurrentItem());
        for (int i = 0; i < mPointViews.size(); i++) {
            mPointViews.get(i).setImageResource(i == current ? pageIndicatorId[1] : pageIndicatorId[0]);
        }
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            int count = getRealCount();
            // Looping needs at least two items. With one item, or with looping off, the pager
            // shows the real count.
            return canLoop && count > 1 ? count * LOOP_PAGES * 2 : count;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        @SuppressWarnings("unchecked")
        public Object instantiateItem(ViewGroup container, int position) {
            final int realPosition = getRealPosition(position);
            // A new holder and view are built for every virtual page. realPosition is captured so
            // that clicks report the data index, not the virtual page.
            Holder<T> holder = (Holder<T>) holderCreator.createHolder();
            View view = holder.createView(getContext());
            holder.UpdateUI(getContext(), realPosition, mDatas.get(realPosition));
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(realPosition);
                    }
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    private static class CBViewPager extends ViewPager {

        boolean canTouch = true;

        CBViewPager(Context context) {
            super(context);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // With canTouch false the pager neither consumes nor intercepts touches. Swipes then
            // do nothing, but programmatic turning still works.
            return canTouch && super.onTouchEvent(ev);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return canTouch && super.onInterceptTouchEvent(ev);
        }
    }
}
