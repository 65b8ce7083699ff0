package com.zq.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScrollListviewTest {
	int refreshed, loaded, heard;

	/** v fills the screen of the activity it was made in. */
	static <T extends View> T show(T v) {
		((Activity) v.getContext()).setContentView(v);
		shadowOf(Looper.getMainLooper()).idle();
		return v;
	}

	/** A person's drag from y0 to y1, held still before release (no fling). */
	static void drag(View v, float y0, float y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, y0 + (y1 - y0) * i / 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, 100, y1, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	ScrollListview list() {
		ScrollListview l = new ScrollListview(Robolectric.setupActivity(Activity.class), null);
		String[] rows = new String[40];
		Arrays.fill(rows, "行");
		l.setAdapter(new ArrayAdapter<String>(l.getContext(), android.R.layout.simple_list_item_1, rows));
		l.setOnRefreshListener(() -> refreshed++);
		l.setOnLoadMoreListener(() -> loaded++);
		return show(l);
	}

	void scrollToEnd(ScrollListview l) {
		for (int i = 0; i < 30 && l.getLastVisiblePosition() < l.getCount() - 1; i++)
			drag(l, 400, 100);
		drag(l, 400, 100);
	}

	@Test
	public void pullPastThresholdRefreshesOnce() {
		ScrollListview l = list();
		l.onRefreshStart();
		l.onRefreshComplete();
		l.onRefreshComplete();
		drag(l, 50, 130);
		assertEquals(0, refreshed);
		drag(l, 50, 350);
		assertEquals(1, refreshed);
		drag(l, 50, 350);
		assertEquals(1, refreshed);
	}

	@Test
	public void endLoadsMoreOnceWhenCallerForwards() {
		ScrollListview l = list();
		l.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView v, int s) {
				l.onScrollStateChanged(v, s);
			}

			public void onScroll(AbsListView v, int f, int n, int t) {
				l.onScroll(v, f, n, t);
			}
		});
		scrollToEnd(l);
		assertEquals(1, loaded);
	}

	@Test
	public void ownListenerHearsAndEndStillLoads() {
		ScrollListview l = list();
		l.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView v, int s) {
				heard++;
			}

			public void onScroll(AbsListView v, int f, int n, int t) {
			}
		});
		scrollToEnd(l);
		assertEquals(1, loaded);
		assertTrue(heard > 0);
	}
}
