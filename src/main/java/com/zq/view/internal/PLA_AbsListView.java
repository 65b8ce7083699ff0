package com.zq.view.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;

/** Base of the two-column list: its scroll listener (states 0 idle, 1 touch, 2 fling). */
public abstract class PLA_AbsListView extends PLA_AdapterView<ListAdapter> {
	public interface OnScrollListener {
		void onScrollStateChanged(PLA_AbsListView view, int scrollState);

		void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	protected OnScrollListener scrollListener;

	public PLA_AbsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollListener l) {
		scrollListener = l;
	}
}
