// Stand-in for CanRefresh's classic header/footer view: a line of text showing the pull, release or refreshing hint.
package com.canyinghao.canrefresh.classic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class ClassicRefreshView extends TextView {
	private String pullStr = "";
	private String releaseStr = "";
	private String refreshingStr = "";

	public ClassicRefreshView(Context context) {
		this(context, null);
	}

	public ClassicRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
	}

	public void setPullStr(String pullStr) {
		this.pullStr = pullStr;
		setText(pullStr);
	}

	public void setReleaseStr(String releaseStr) {
		this.releaseStr = releaseStr;
	}

	public void setRefreshingStr(String refreshingStr) {
		this.refreshingStr = refreshingStr;
	}

	public void onRelease() {
		setText(releaseStr);
	}

	public void onRefreshing() {
		setText(refreshingStr);
	}

	public void onReset() {
		setText(pullStr);
	}
}
