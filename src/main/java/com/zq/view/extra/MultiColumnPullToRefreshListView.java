package com.zq.view.extra;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.OverScroller;
import android.widget.TextView;

import com.zq.view.internal.PLA_AbsListView;

/**
 * A two-column list: child 0 is a pull-to-refresh header (position 0), then every adapter view,
 * each put under the shorter column. It scrolls vertically and flings; a drag down at the top past
 * the header's height refreshes; a tap reports the item's position (adapter index + 1).
 */
public class MultiColumnPullToRefreshListView extends PLA_AbsListView {
	public interface OnRefreshListener {
		void onRefresh();
	}

	ListAdapter adapter;
	OnRefreshListener refreshListener;
	TextView header;
	int barHeight, headerHeight, touchSlop, minFling, contentHeight, state;
	int[] lefts = new int[0], tops = new int[0];
	float downY, lastY, pulled;
	boolean dragging, refreshing;
	VelocityTracker tracker;
	final OverScroller scroller;

	final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}
	};

	final Runnable flinger = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				scrollToY(scroller.getCurrY());
				postOnAnimation(this);
			} else {
				setState(0);
			}
		}
	};

	public MultiColumnPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewConfiguration vc = ViewConfiguration.get(context);
		touchSlop = vc.getScaledTouchSlop();
		minFling = vc.getScaledMinimumFlingVelocity();
		scroller = new OverScroller(context);
		barHeight = (int) (50 * getResources().getDisplayMetrics().density);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		addView(header);
	}

	public void setAdapter(ListAdapter a) {
		adapter = a;
		a.registerDataSetObserver(observer);
		fill();
	}

	public void setOnRefreshListener(OnRefreshListener l) {
		refreshListener = l;
	}

	public void onRefreshComplete() {
		refreshing = false;
		setHeader(0, "下拉刷新");
	}

	/** One child per adapter item after the header, reusing the old child as convertView. */
	void fill() {
		int n = adapter.getCount();
		for (int i = 0; i < n; i++) {
			View old = i + 1 < getChildCount() ? getChildAt(i + 1) : null;
			View v = adapter.getView(i, old, this);
			if (v != old) {
				if (old != null)
					removeViewAt(i + 1);
				addView(v, i + 1);
			}
		}
		if (getChildCount() > n + 1)
			removeViews(n + 1, getChildCount() - n - 1);
		requestLayout();
	}

	void setHeader(int height, String text) {
		headerHeight = height;
		header.setText(text);
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int n = getChildCount();
		lefts = new int[n];
		tops = new int[n];
		header.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(headerHeight, MeasureSpec.EXACTLY));
		int[] column = { headerHeight, headerHeight };
		for (int i = 1; i < n; i++) {
			View v = getChildAt(i);
			v.measure(MeasureSpec.makeMeasureSpec(w / 2, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int c = column[1] < column[0] ? 1 : 0;
			lefts[i] = c * w / 2;
			tops[i] = column[c];
			column[c] += v.getMeasuredHeight();
		}
		contentHeight = Math.max(column[0], column[1]);
		setMeasuredDimension(w, MeasureSpec.getSize(heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			v.layout(lefts[i], tops[i], lefts[i] + v.getMeasuredWidth(), tops[i] + v.getMeasuredHeight());
		}
		scrollToY(getScrollY());
	}

	int maxScroll() {
		return Math.max(0, contentHeight - getHeight());
	}

	void scrollToY(int y) {
		scrollTo(0, Math.max(0, Math.min(y, maxScroll())));
		if (scrollListener == null)
			return;
		int first = -1, last = -1, top = getScrollY(), bottom = top + getHeight();
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			if (v.getBottom() > top && v.getTop() < bottom) {
				if (first < 0)
					first = i;
				last = i;
			}
		}
		scrollListener.onScroll(this, Math.max(first, 0), first < 0 ? 0 : last - first + 1, getChildCount());
	}

	void setState(int s) {
		if (s != state) {
			state = s;
			if (scrollListener != null)
				scrollListener.onScrollStateChanged(this, s);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
			start(ev.getY());
		return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getY() - downY) > touchSlop;
	}

	void start(float y) {
		downY = lastY = y;
		dragging = false;
		pulled = 0;
		scroller.forceFinished(true);
		removeCallbacks(flinger);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (tracker == null)
			tracker = VelocityTracker.obtain();
		tracker.addMovement(ev);
		float y = ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			start(y);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(y - downY) > touchSlop) {
				dragging = true;
				setState(1);
			}
			if (dragging) {
				if (!refreshing && getScrollY() == 0 && (pulled > 0 || y > lastY)) {
					pulled = Math.max(0, pulled + y - lastY);
					setHeader((int) pulled / 2, pulled / 2 >= barHeight ? "松开刷新" : "下拉刷新");
				} else {
					scrollToY(getScrollY() + (int) (lastY - y));
				}
				lastY = y;
			}
			break;
		case MotionEvent.ACTION_UP:
			tracker.computeCurrentVelocity(1000);
			int velocity = (int) -tracker.getYVelocity();
			int next = 0;
			if (pulled > 0) {
				if (headerHeight >= barHeight && refreshListener != null) {
					refreshing = true;
					setHeader(barHeight, "正在刷新");
					refreshListener.onRefresh();
				} else {
					setHeader(0, "下拉刷新");
				}
			} else if (dragging && Math.abs(velocity) > minFling) {
				scroller.fling(0, getScrollY(), 0, velocity, 0, 0, 0, maxScroll());
				next = 2;
				postOnAnimation(flinger);
			} else if (!dragging) {
				click(ev.getX(), y + getScrollY());
			}
			end(next);
			break;
		case MotionEvent.ACTION_CANCEL:
			if (pulled > 0 && !refreshing)
				setHeader(0, "下拉刷新");
			end(0);
			break;
		}
		return true;
	}

	void end(int s) {
		setState(s);
		tracker.recycle();
		tracker = null;
	}

	void click(float x, float y) {
		for (int i = 1; i < getChildCount(); i++) {
			View v = getChildAt(i);
			if (x >= v.getLeft() && x < v.getRight() && y >= v.getTop() && y < v.getBottom()) {
				if (itemClickListener != null)
					itemClickListener.onItemClick(this, v, i, 0);
				return;
			}
		}
	}
}
