/*
 * Adds no behaviour beyond storing a style value; pulling, the spinner and the refresh callback
 * all come from SwipeRefreshLayout.
 */
package com.selvoro.SwipeRefresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * Swipe at the top of a list to reload it; the support library's SwipeRefreshLayout does the work
 * and calls its OnRefreshListener.
 */
public class PullRefreshLayout extends SwipeRefreshLayout {
	int refreshStyle;

	public PullRefreshLayout(Context context) {
		super(context);
	}

	/**
	 * This is the constructor that layout XML inflation uses.
	 */
	public PullRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The support library draws one progress style, so the chosen style is only kept. */
	public void setRefreshStyle(int style) {
		refreshStyle = style;
	}
}
