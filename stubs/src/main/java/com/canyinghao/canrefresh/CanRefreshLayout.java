// Stand-in for CanRefresh's CanRefreshLayout: header, content and footer children stacked vertically; a drag down at the top refreshes, a drag up at the end loads more (also autoRefresh()/autoLoadMore()).
package com.canyinghao.canrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.canyinghao.canrefresh.classic.ClassicRefreshView;

public class CanRefreshLayout extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private View header;
	private View footer;
	private View content;
	private float downY;
	private final int touchSlop;
	private boolean refreshEnabled = true;
	private boolean loadMoreEnabled = true;
	private boolean refreshing;
	private boolean loadingMore;
	private OnRefreshListener onRefreshListener;
	private OnLoadMoreListener onLoadMoreListener;

	public CanRefreshLayout(Context context) {
		this(context, null);
	}

	public CanRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			String name = child.getId() == View.NO_ID ? "" : getResources().getResourceEntryName(child.getId());
			if ("can_refresh_header".equals(name)) {
				header = child;
				header.setVisibility(GONE);
			} else if ("can_refresh_footer".equals(name)) {
				footer = child;
				footer.setVisibility(GONE);
			} else {
				// Any child without the header or footer id becomes the content. The library looks
				// the content up by its own id instead.
				content = child;
				child.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && content != null) {
			float dy = ev.getY() - downY;
			return (dy > touchSlop && refreshEnabled && !content.canScrollVertically(-1))
					|| (dy < -touchSlop && loadMoreEnabled && !content.canScrollVertically(1));
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && header instanceof ClassicRefreshView
				&& !refreshing && ev.getY() - downY > touchSlop && refreshEnabled) {
			// The header just appears with its release text; the library moves it along with the
			// drag.
			header.setVisibility(VISIBLE);
			((ClassicRefreshView) header).onRelease();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			float dy = ev.getY() - downY;
			// Any drag past the touch slop starts a refresh or a load, with no pull distance to
			// reach as in the library.
			if (dy > touchSlop) {
				autoRefresh();
			} else if (dy < -touchSlop) {
				autoLoadMore();
			}
			if (!refreshing) {
				hide(header);
			}
		}
		return true;
	}

	public void setRefreshEnabled(boolean enabled) {
		refreshEnabled = enabled;
	}

	public void setLoadMoreEnabled(boolean enabled) {
		loadMoreEnabled = enabled;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		onLoadMoreListener = listener;
	}



	public void autoRefresh() {
		if (!refreshEnabled || refreshing || loadingMore || onRefreshListener == null) {
			return;
		}
		refreshing = true;
		show(header);
		onRefreshListener.onRefresh();
	}

	public void autoLoadMore() {
		if (!loadMoreEnabled || refreshing || loadingMore || onLoadMoreListener == null) {
			return;
		}
		loadingMore = true;
		show(footer);
		onLoadMoreListener.onLoadMore();
	}

	public void refreshComplete() {
		refreshing = false;
		hide(header);
	}

	public void loadMoreComplete() {
		loadingMore = false;
		hide(footer);
	}

	private void show(View v) {
		if (v == null) {
			return;
		}
		if (v instanceof ClassicRefreshView) {
			((ClassicRefreshView) v).onRefreshing();
		}
		v.setVisibility(VISIBLE);
	}

	private void hide(View v) {
		if (v == null) {
			return;
		}
		if (v instanceof ClassicRefreshView) {
			((ClassicRefreshView) v).onReset();
		}
		v.setVisibility(GONE);
	}
}
