package com.zq.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * PullRefreshListview with a load-more footer. onLoadMore fires once, then not again until
 * onLoadMoreComplete; the footer shows only while load-more is enabled and has a listener.
 */
public class PullBothListview extends PullRefreshListview {
	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	OnLoadMoreListener loadMoreListener;
	TextView footer;
	boolean loadMoreEnabled = true;
	boolean loading;

	public PullBothListview(Context context, AttributeSet attrs) {
		super(context, attrs);
		LinearLayout box = new LinearLayout(context);
		footer = bar(box);
		addFooterView(box, null, false);
		showFooter();
	}

	void showFooter() {
		footer.setText(loading ? "正在加载" : "加载更多");
		footer.setVisibility(loadMoreEnabled && loadMoreListener != null ? VISIBLE : GONE);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener l) {
		loadMoreListener = l;
		showFooter();
	}

	public void enableLoadMore() {
		loadMoreEnabled = true;
		showFooter();
	}

	public void disableLoadMore() {
		loadMoreEnabled = false;
		showFooter();
	}

	public void onLoadMoreComplete() {
		loading = false;
		showFooter();
	}

	void loadMore() {
		if (loading || !loadMoreEnabled || loadMoreListener == null)
			return;
		loading = true;
		showFooter();
		loadMoreListener.onLoadMore();
	}
}
