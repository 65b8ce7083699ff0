/*
 * Drives the contest gallery (HuodongZuopinShowActivity) and the single-work screen
 * (HuodongZuopinActivity) through touch events, against the local test server. The helpers pick a
 * page's list out of the ViewPager, read a row's name, replay a finger drag, open the work a row
 * shows, and run a search. The main test registers extra works, then checks tab switching, paging
 * by scroll, a retry after a failed page, search, voting, sharing and pull-down refresh. The
 * second test checks that failed or unreadable replies still hide the loading view.
 */
package com.zq.huodong;

import static com.zq.huodong.HuodongTestSupport.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.zq.Screens;
import com.zq.TestServer;
import com.zq.home.HuodongZuopinActivity;
import com.zq.home.HuodongZuopinShowActivity;
import com.zq.kplan.R;
import com.zq.task.HttpRequest;
import com.zq.util.JsonUtils;
import com.zq.util.Url;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HuodongZuopinTest {
	/**
	 * Takes the ViewPager's child at the given index and looks up the list inside it; the main
	 * test uses index 0 for one group and index 1 for the other.
	 */
	static ViewGroup list(HuodongZuopinShowActivity a, int page) {
		return ((ViewGroup) ((ViewPager) a.findViewById(R.id.viewpager)).getChildAt(page)).findViewById(R.id.listview);
	}

	/**
	 * Row 0 is not a work: search waits for two children with the found work at row 1, so the
	 * first work is always asked for at row 1.
	 */
	static String name(ViewGroup list, int row) {
		return ((TextView) list.getChildAt(row).findViewById(R.id.tv_name)).getText().toString();
	}

	/** A person's drag on the list from y0 to y1, held still before release. */
	static void drag(View v, float x0, float y0, float y1, int steps) {
		// Every event shares this down time. Moves are 20 ms apart and the release comes at t +
		// 900, so the finger rests at y1 before lifting. With steps 0 the loop is skipped and down
		// and up land on one point, which is what open uses as a tap.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= steps; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x0, y0 + (y1 - y0) * i / steps, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, x0, y1, 0));
		// Runs one second of main-looper time so posted click, scroll and fling work completes
		// before the caller asserts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Opens the work the row shows, as a tap on it does. */
	static HuodongZuopinActivity open(HuodongZuopinShowActivity a, ViewGroup list, int row) {
		View v = list.getChildAt(row);
		// Child tops are in the list's content coordinates, so the scroll offset is subtracted to
		// get the touch point; the 5 px keep it inside the row's corner.
		float x = v.getLeft() + 5, y = v.getTop() - list.getScrollY() + 5;
		drag(list, x, y, y, 0);
		// Pops the intent the tap started. Building the work screen from it gives it the same
		// draw_no extra the gallery sent.
		Intent work = shadowOf(a).getNextStartedActivity();
		HuodongZuopinActivity z = Robolectric.buildActivity(HuodongZuopinActivity.class, work).setup().get();
		// The screen counts as loaded once tv_no shows the requested draw number.
		TestServer.until(() -> text(z, R.id.tv_no).equals(work.getStringExtra("draw_no")));
		return z;
	}

	/** Searches the list for the text; the work named found is its one row. */
	static void search(HuodongZuopinShowActivity a, String text, ViewGroup list, String found) {
		Screens.tap(a, "搜索");
		EditText et = a.findViewById(R.id.et_search);
		et.setText(text);
		// Sending IME_ACTION_SEARCH to the field stands in for the keyboard's search key.
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		TestServer.until(() -> list.getChildCount() == 2 && name(list, 1).equals(found));
	}

	@Test
	public void galleryPagesSearchesRefreshesAndVotes() throws Exception {
		// Five more works in 儿童组, registered by another user: eleven or more there, pages of ten.
		String other = HuodongTestSupport.login("13910000006").getString("id");
		HuodongTestSupport.login("13910000005");
		// Sized six so that indices 1 to 5 match the names 画童1 to 画童5; the draw number the server
		// returns for each is kept.
		String[] no = new String[6];
		String img = System.getProperty("kplan.base_url") + "/img/hd.png";
		for (int i = 1; i <= 5; i++) {
			no[i] = new JSONObject(HttpRequest.sendPostFormMessage(JsonUtils.JoinActJson(other, "画童" + i, "2016", "03", "1", "0",
					"13900000006", "", "画", "1", img, img, "1", "1", "1", "1"), Url.registration, "utf-8")).getString("draw_no");
		}
		HuodongZuopinShowActivity a = Robolectric.setupActivity(HuodongZuopinShowActivity.class);
		ViewGroup young = list(a, 0), older = list(a, 1);
		// Exactly 11 children in the second list means its first page of ten has arrived, plus row
		// 0.
		TestServer.until(() -> young.getChildCount() > 1 && older.getChildCount() == 11);
		assertEquals("李乐乐", name(young, 1));
		a.findViewById(R.id.l_team2).performClick();
		assertEquals(1, ((ViewPager) a.findViewById(R.id.viewpager)).getCurrentItem());
		// The first work of the second group must be ranked 1 (tv_paiming).
		HuodongZuopinActivity top = open(a, older, 1);
		assertEquals("孙浩然 1", text(top, R.id.tv_name) + " " + text(top, R.id.tv_paiming));
		// The next page fails to come first; a later scroll still asks for it.
		TestServer.whileBroken("/activities/draw_list", null, () -> {
			for (int i = 0; i < 5; i++)
				drag(older, 100, 400, 100, 10);
			ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
			// Waits for the AsyncTask pool to drain, so no failing request is still running when
			// the server recovers.
			TestServer.until(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
		});
		// One more drag after recovery must ask again: the count passes 11 only if the earlier
		// failures did not stop paging.
		drag(older, 100, 400, 100, 10);
		TestServer.until(() -> older.getChildCount() > 11);
		// Searches once by draw number and once by name; either way the list ends with one
		// matching work.
		search(a, no[5], older, "画童5");
		search(a, "画童3", older, "画童3");
		HuodongZuopinActivity z = open(a, older, 1);
		// The searched work starts with no votes. A tap on btn_toupiao raises the shown count to 1
		// and shows the success toast.
		assertEquals("0", text(z, R.id.tv_dangqiantoupiao));
		z.findViewById(R.id.btn_toupiao).performClick();
		TestServer.until(() -> text(z, R.id.tv_dangqiantoupiao).equals("1"));
		assertEquals("投票成功", ShadowToast.getTextOfLatestToast());
		// Reopening the same work shows the vote already given: the button is disabled and reads
		// 您已投票.
		HuodongZuopinActivity again = open(a, older, 1);
		assertFalse(again.findViewById(R.id.btn_toupiao).isEnabled());
		assertEquals("您已投票 1", text(again, R.id.btn_toupiao) + " " + text(again, R.id.tv_dangqiantoupiao));
		Screens.tap(again, "分享拉票");
		// The shared text ends with this work's draw number as the id parameter.
		assertTrue(HuodongTestSupport.shared(again).endsWith("id=" + no[3]));
		// A downward drag from near the top refreshes the list. It leaves the search result and
		// goes back to the first page of ten plus row 0.
		drag(older, 100, 50, 400, 10);
		TestServer.until(() -> older.getChildCount() == 11);
	}

	@Test
	public void failedLoadsEndTheLoading() throws Exception {
		TestServer.start();
		// Two kinds of broken draw_detail reply: no body at all, and a non-JSON body. Either one
		// must still hide the detail screen's loading view.
		for (String body : new String[] { null, "<html>" })
			TestServer.whileBroken("/activities/draw_detail", body, () -> {
				Intent work = new Intent(RuntimeEnvironment.getApplication(), HuodongZuopinActivity.class).putExtra("draw_no", "10001");
				TestServer.gone(Robolectric.buildActivity(HuodongZuopinActivity.class, work).setup().get().findViewById(R.id.l_loading));
			});
		TestServer.whileBroken("/activities/draw_list", null, () -> {
			HuodongZuopinShowActivity a = Robolectric.setupActivity(HuodongZuopinShowActivity.class);
			// The gallery's loading view sits beside the list in its parent, so it is looked up
			// from there.
			TestServer.gone(((View) list(a, 0).getParent()).findViewById(R.id.l_loading));
		});
	}
}
