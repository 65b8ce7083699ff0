package com.zq.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zq.view.extra.MultiColumnPullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MultiColumnTest {
	int clicked = -1, refreshed;

	@Test
	public void shorterColumnFirstClickCountsHeaderAndPullRefreshes() {
		MultiColumnPullToRefreshListView l = new MultiColumnPullToRefreshListView(Robolectric.setupActivity(Activity.class), null);
		int[] heights = { 100, 40, 30, 50 };
		l.setAdapter(new BaseAdapter() {
			public int getCount() {
				return heights.length;
			}

			public Object getItem(int i) {
				return null;
			}

			public long getItemId(int i) {
				return 0;
			}

			public View getView(int i, View old, ViewGroup parent) {
				View v = new View(parent.getContext());
				v.setMinimumHeight(heights[i]);
				return v;
			}
		});
		l.setOnItemClickListener((p, v, position, id) -> clicked = position);
		l.setOnRefreshListener(() -> refreshed++);
		ScrollListviewTest.show(l);
		int half = l.getWidth() / 2;
		assertEquals(0, l.getChildAt(1).getLeft());
		assertEquals(half, l.getChildAt(2).getLeft());
		assertEquals(half, l.getChildAt(3).getLeft());
		assertEquals(40, l.getChildAt(3).getTop());
		assertEquals(half, l.getChildAt(4).getLeft());
		l.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, half + 5, 50, 0));
		l.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, half + 5, 50, 0));
		assertEquals(3, clicked);
		ScrollListviewTest.drag(l, 50, 350);
		assertEquals(1, refreshed);
	}
}
