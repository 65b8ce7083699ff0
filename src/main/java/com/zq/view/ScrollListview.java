package com.zq.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

/**
 * PullBothListview that loads more when a person scrolls to its end. A caller's scroll listener
 * runs after the list's own handling, so load-more works whether or not the caller forwards
 * onScroll/onScrollStateChanged here; a forwarded call is a repeat, kept off by the loading flag.
 */
public class ScrollListview extends PullBothListview implements AbsListView.OnScrollListener {
	OnScrollListener userListener;
	int scrollState = SCROLL_STATE_IDLE;

	public ScrollListview(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int state) {
				ScrollListview.this.onScrollStateChanged(view, state);
				if (userListener != null)
					userListener.onScrollStateChanged(view, state);
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				ScrollListview.this.onScroll(view, first, visible, total);
				if (userListener != null)
					userListener.onScroll(view, first, visible, total);
			}
		});
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		userListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int state) {
		scrollState = state;
		if (state == SCROLL_STATE_IDLE)
			atEnd(getFirstVisiblePosition(), getChildCount(), getCount());
	}

	@Override
	public void onScroll(AbsListView view, int first, int visible, int total) {
		// only while a person scrolls: layout passes also call onScroll
		if (scrollState != SCROLL_STATE_IDLE)
			atEnd(first, visible, total);
	}

	void atEnd(int first, int visible, int total) {
		if (first + visible >= total && total > getHeaderViewsCount() + getFooterViewsCount())
			loadMore();
	}
}
