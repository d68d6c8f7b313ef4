// Replacement for handmark's pull-to-refresh list base (not served): a real list that asks for more when pulled at its end.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;

/**
 * Holds a real list and a progress bar under it. The refresh listener is called once when the
 * list, scrolled away from its start, shows its last item, or when the user drags up past the
 * end of a list that cannot scroll further; the progress bar shows until onRefreshComplete().
 * Only the end of the list is watched, so only modes that include the end refresh.
 */
public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {

	public enum Mode {
		PULL_FROM_START, PULL_FROM_END
	}

	public interface OnRefreshListener<V extends AbsListView> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T list;
	private final ProgressBar progress;
	private final int touchSlop;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> refreshListener;
	private AbsListView.OnScrollListener scrollListener;
	private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
	private boolean refreshing;
	/** Set once the visible end has been reported; cleared when the end scrolls out of view. */
	private boolean endReported;
	private float downY;
	private boolean dragReported;

	protected PullToRefreshBase(Context context, AttributeSet attrs, T list) {
		super(context, attrs);
		this.list = list;
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		progress = new ProgressBar(context);
		progress.setVisibility(View.GONE);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		addView(progress, lp);
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int state) {
				scrollState = state;
				if (scrollListener != null)
					scrollListener.onScrollStateChanged(view, state);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				boolean atEnd = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
				if (!atEnd) {
					endReported = false;
				} else if (!endReported && (firstVisibleItem > 0 || scrollState != SCROLL_STATE_IDLE)) {
					endReported = true;
					pulledAtEnd();
				}
				if (scrollListener != null)
					scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
	}

	/** Sees a drag upward past the end of a list that cannot scroll further, once per gesture. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			dragReported = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragReported && downY - event.getY() > touchSlop && list.getCount() > 0
					&& !list.canScrollVertically(1)) {
				dragReported = true;
				pulledAtEnd();
			}
			break;
		}
		return super.dispatchTouchEvent(event);
	}

	private void pulledAtEnd() {
		if (refreshing || mode != Mode.PULL_FROM_END || refreshListener == null)
			return;
		refreshing = true;
		progress.setVisibility(View.VISIBLE);
		refreshListener.onRefresh(this);
	}

	public T getRefreshableView() {
		return list;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		refreshListener = listener;
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		scrollListener = listener;
	}

	public void setAdapter(ListAdapter adapter) {
		list.setAdapter(adapter);
	}

	public void onRefreshComplete() {
		refreshing = false;
		progress.setVisibility(View.GONE);
	}
}
