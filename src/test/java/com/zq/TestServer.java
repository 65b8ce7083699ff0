package com.zq;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;

import com.zq.view.ScrollListview;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

/** Test support: the backend stand-in, and waiting for the app's background work. */
public class TestServer {
	/** Starts the backend stand-in once and points the app at it (before Url is first read). */
	public static void start() {
		if (System.getProperty("kplan.base_url") == null) {
			try {
				System.setProperty("kplan.base_url", backend.Backend.start(0));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Runs the steps while the stand-in answers the path with body, or fails it (as a timeout does) when body is null. */
	public static void whileBroken(String path, String body, Runnable steps) {
		backend.Backend.Api old = backend.Backend.routes.get(path);
		backend.Backend.routes.put(path, r -> {
			if (body == null) {
				throw new java.io.IOException("down");
			}
			return body;
		});
		try {
			steps.run();
		} finally {
			backend.Backend.routes.put(path, old);
		}
	}

	/** Waits until the loading overlay has played its way out. */
	public static void gone(View overlay) {
		until(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
			return overlay.getVisibility() == View.GONE;
		});
	}

	/** At its end the list asks for its next page; when that fails, the page it asked for is asked again next time. */
	public static void failedNextPage(ScrollListview list, String path, IntSupplier page) {
		whileBroken(path, null, () -> {
			list.smoothScrollToPosition(list.getCount() - 1);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			assertEquals(1, page.getAsInt());
			until(() -> {
				ArrayList<View> out = new ArrayList<>();
				list.findViewsWithText(out, "加载更多", View.FIND_VIEWS_WITH_TEXT);
				return !out.isEmpty();
			});
		});
		assertEquals(0, page.getAsInt());
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
