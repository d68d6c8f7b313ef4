// Replacement for handmark's pull-to-refresh grid (not served): a real GridView inside PullToRefreshBase.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context) {
		this(context, null);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs, new GridView(context));
	}

	/** Sets the grid's number of columns (the app's own addition to the library). */
	public void SetNumColm(int columns) {
		getRefreshableView().setNumColumns(columns);
	}
}
