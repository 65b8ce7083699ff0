/*
 * Robolectric tests drive the category search screen and the school, course and activity result
 * screens against the local test server started in setUp. The helpers all act on the activity in
 * field a. open fills that field and seeds the search history, so each result-screen test calls it
 * before using rows, count, filter, type, history, more, refresh or openRow. Waits go through
 * TestServer.until or see, which poll a condition until it holds. copies grows a backend list so a
 * second page exists, and returns an undo that tests run mid-test and again in finally.
 */
package com.zq.home.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zq.Screens;
import com.zq.TestServer;
import com.zq.huodong.HuodongXiangxiActivity;
import com.zq.kplan.R;
import com.zq.org.JigouActivity;
import com.zq.product.ProductActivity;
import com.zq.task.HttpRequest;
import com.zq.user.UserInfo;
import com.zq.util.Common;
import com.zq.util.ToastUtils;
import com.zq.util.Url;

import backend.Backend;

import java.time.Duration;
import java.util.function.Supplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	/**
	 * The screen under test. Every helper below looks up its views here, so a test must assign it
	 * before calling them.
	 */
	Activity a;

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		ToastUtils.setDebug(false); // its Handler is made on the main thread, as MainActivity does
		Common.type_list = new JSONArray(HttpRequest.sendGetFormMessage(Url.class_type, "utf-8")); // as the splash does
	}

	/**
	 * Polls until got yields want. If until gives up with an AssertionError, got is read once more
	 * and compared with assertEquals, so the failure shows the expected and actual text instead of
	 * a bare timeout.
	 */
	static void see(String want, Supplier<String> got) {
		try {
			TestServer.until(() -> want.equals(got.get()));
		} catch (AssertionError e) {
			assertEquals(want, got.get());
		}
	}

	@Test
	public void categoriesOpenToTheirSubcategories() {
		a = Robolectric.buildActivity(SearchActivity.class).setup().get();
		ExpandableListView l = a.findViewById(R.id.exlistview);
		// Waits for all nine groups, and also for the first three names drawn in order, so the
		// rows are rendered and not just counted.
		TestServer.until(() -> l.getExpandableListAdapter().getGroupCount() == 9 && Screens.text(a).contains("美术\n音乐\n舞蹈\n"));
		Screens.tap(a, "音乐");
		// Tapping 音乐 expands that group, which places its three subcategories between 音乐 and 舞蹈.
		TestServer.until(() -> Screens.text(a).contains("美术\n音乐\n钢琴\n小提琴\n声乐\n舞蹈\n"));
	}

	@Test
	public void failedFetchesSaySo() {
		// Both URLs are static fields shared by the whole run, so they are saved here and restored
		// in finally.
		String types = Url.class_type, subs = Url.class_type_sub;
		try {
			// Nothing listens on port 1 of the loopback address, so the subcategory request fails
			// at once.
			Url.class_type_sub = "http://127.0.0.1:1/"; // nothing answers there
			a = Robolectric.buildActivity(SearchActivity.class).setup().get();
			TestServer.until(() -> Screens.text(a).contains("美术"));
			Screens.tap(a, "美术");
			see("获取子分类失败", ShadowToast::getTextOfLatestToast);
			// Pointing the category URL at the same dead address makes a newly built screen fail
			// its first fetch, which produces the second toast.
			Url.class_type = Url.class_type_sub;
			Robolectric.buildActivity(SearchActivity.class).setup();
			see("获取分类失败", ShadowToast::getTextOfLatestToast);
		} finally {
			Url.class_type = types;
			Url.class_type_sub = subs;
		}
	}

	/** Ten more copies of the first record of a stand-in list, to fill a second page; the returned call takes them out. */
	static Runnable copies(String list, String id) throws Exception {
		// n is the original length. The undo trims the list back to n, so running it twice leaves
		// the list the same.
		JSONArray rows = Backend.list(list);
		int n = rows.length();
		for (int i = 0; i < 10; i++)
			rows.put(new JSONObject(rows.getJSONObject(0).toString()).put(id, "9" + i));
		return () -> {
			// Removes the entry at index n while the list is still longer than n, which drops
			// exactly the appended copies.
			while (rows.length() > n)
				rows.remove(n);
		};
	}

	/** The result screen as the home pages open it: the keyword saved in the history first. */
	void open(Class<? extends Activity> cls, String keyword) throws Exception {
		// The keyword is saved as the only history entry before launch, so history() can pick it
		// again later.
		UserInfo.saveSearch(RuntimeEnvironment.getApplication(), new JSONArray().put(new JSONObject().put("name", keyword)));
		// setup() runs the screen through create, start and resume, with the keyword passed as the
		// "keyword" extra.
		a = Robolectric.buildActivity(cls, new Intent().putExtra("keyword", keyword)).setup().get();
	}

	ListView list(int id) {
		return a.findViewById(id);
	}

	/** The names the result rows show. */
	String rows(int id) {
		ListView l = list(R.id.listview);
		String s = "";
		// Positions 0 and getCount()-1 are skipped, matching count(). With 4 positions, only rows
		// 1 and 2 are read. Each row view is built fresh through getView with no recycled view.
		for (int i = 1; i < l.getCount() - 1; i++)
			s += " " + ((TextView) l.getAdapter().getView(i, null, l).findViewById(id)).getText();
		return s.trim();
	}

	int count() {
		// Two list positions are not results, so a list of 12 positions reports 10 rows.
		return list(R.id.listview).getCount() - 2;
	}

	void shows(int rows) {
		// Both sides are turned into strings so that see's equality wait can be reused.
		see(rows + "", () -> count() + "");
	}

	void touch(View v) {
		// Sends only a down event at (5,5) with zero times. type and history send it to the search
		// box before acting.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
	}

	void type(String text) {
		EditText et = a.findViewById(R.id.et_title);
		touch(et);
		et.setText(text);
		// Fires the search editor action, as the keyboard's search key does, which runs the new
		// query.
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	void history(int row) {
		touch(a.findViewById(R.id.et_title));
		list(R.id.listview_history).performItemClick(null, row, 0);
	}

	/** Opens a filter panel (the last one has slid out) and picks a row of its first column. */
	void filter(int button, int row) {
		// Advances the main looper 300 ms so a panel opened by the previous filter call has slid
		// out before this button is clicked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		a.findViewById(button).performClick();
		list(R.id.listview_fenlei1).performItemClick(null, row, 0);
	}

	/** A category and one of its sub-categories. */
	void category(int row, int sub) {
		filter(R.id.btn_fenlei, row);
		ListView l = list(R.id.listview_fenlei2);
		// More than one row in the second column means the subcategories fetched for the chosen
		// category have arrived.
		TestServer.until(() -> l.getCount() > 1);
		l.performItemClick(null, sub, 0);
	}

	String button(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	String box() {
		return button(R.id.et_title);
	}

	/** Scrolls to the end, where the list loads more. */
	void more() {
		ListView l = list(R.id.listview);
		// end is fixed before any drag, so rows loaded during the loop do not move the target. The
		// cap of 40 drags stops a list that never reaches end from looping forever.
		for (int i = 0, end = l.getCount() - 1; i < 40 && l.getLastVisiblePosition() < end; i++)
			Screens.drag(l, 320, -1200);
	}

	/** Scrolls to the top and pulls to refresh. */
	void refresh() {
		ListView l = list(R.id.listview);
		// Drags down until position 0 is visible, at most 40 times. The short drag after the loop
		// is the pull that triggers the refresh.
		for (int i = 0; i < 40 && l.getFirstVisiblePosition() > 0; i++)
			Screens.drag(l, 20, 1500);
		Screens.drag(l, 20, 400);
	}

	Intent openRow() {
		// Position 1 is the first result row. The started intent is then taken from the shadow
		// activity.
		list(R.id.listview).performItemClick(null, 1, 0);
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void schools() throws Exception {
		// The two matching schools plus ten copies make 12 matches: 10 on the first page, 12 after
		// more().
		Runnable undo = copies("org", "id");
		try {
			open(SearchJigouResultActivity.class, "小画家");
			shows(10);
			more();
			shows(12);
			// The copies are removed before the refresh, so the reloaded list holds only the two
			// original schools.
			undo.run();
			refresh();
			see("小画家美术学校(东城校区) 小画家美术学校(海淀校区)", () -> rows(R.id.tv_xuexiao_kecheng));
		} finally {
			undo.run();
		}
		// Category row 1 with subcategory row 3 narrows the list to one school and puts the
		// subcategory name on the button.
		category(1, 3);
		see("小画家美术学校(东城校区)", () -> rows(R.id.tv_xuexiao_kecheng));
		assertEquals("卡通画", button(R.id.btn_fenlei));
		filter(R.id.btn_fenlei, 0);
		filter(R.id.btn_quyu, 5);
		see("小画家美术学校(海淀校区)", () -> rows(R.id.tv_xuexiao_kecheng));
		assertEquals("海淀区", button(R.id.btn_quyu));
		type("金话筒");
		see("金话筒少儿英语(海淀校区)", () -> rows(R.id.tv_xuexiao_kecheng));
		// History row 1 brings back 小画家 while the 海淀区 area filter is still applied, so one school
		// remains.
		history(1);
		see("小画家美术学校(海淀校区)", () -> rows(R.id.tv_xuexiao_kecheng));
		assertEquals("小画家", box());
		Intent i = openRow();
		assertEquals(JigouActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("2", i.getStringExtra("id"));
	}

	@Test
	public void courses() throws Exception {
		// One matching course plus ten copies makes 11 matches, split into 10 and 1 across two
		// pages.
		Runnable undo = copies("product", "pid");
		try {
			open(SearchKechengResultActivity.class, "卡通");
			shows(10);
			more();
			shows(11);
			// so does the category's "all" row
			category(1, 0);
			shows(10);
			// A single drag reaches the end of this list and loads the second page.
			Screens.drag(list(R.id.listview), 320, -1200);
			shows(11);
			// a sub-category after a second page starts again at the first page
			category(1, 3);
			shows(10);
			undo.run();
			refresh();
			see("少儿创意卡通画", () -> rows(R.id.tv_kecheng_kecheng));
		} finally {
			undo.run();
		}
		filter(R.id.btn_fenlei, 0);
		type("素描");
		see("素描入门班 素描提高班", () -> rows(R.id.tv_kecheng_kecheng));
		history(1);
		see("少儿创意卡通画", () -> rows(R.id.tv_kecheng_kecheng));
		assertEquals("卡通", box());
		type("素描");
		// 素描 matches two courses. Age row 4 (9-12岁) keeps only the advanced class.
		shows(2);
		filter(R.id.btn_age, 4);
		see("素描提高班", () -> rows(R.id.tv_kecheng_kecheng));
		assertEquals("9-12岁", button(R.id.btn_age));
		Intent i = openRow();
		assertEquals(ProductActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("4 2", i.getStringExtra("id") + " " + i.getStringExtra("cid"));
	}

	@Test
	public void activities() throws Exception {
		// Three matching activities plus ten copies make 13 matches, split into 10 and 3.
		Runnable undo = copies("activity", "id");
		try {
			open(SearchHuodongResultActivity.class, "赛");
			shows(10);
			more();
			shows(13);
			undo.run();
			refresh();
			see("少儿写生比赛 街舞齐舞大赛 少儿围棋段位赛", () -> rows(R.id.tv_kecheng));
		} finally {
			undo.run();
		}
		filter(R.id.btn_quyu, 1);
		see("少儿写生比赛", () -> rows(R.id.tv_kecheng));
		type("体验");
		see("亲子陶艺体验", () -> rows(R.id.tv_kecheng));
		// a keyword already in the history searches too
		type("赛");
		see("少儿写生比赛", () -> rows(R.id.tv_kecheng));
		history(0);
		see("亲子陶艺体验", () -> rows(R.id.tv_kecheng));
		assertEquals("体验", box());
		// With the area reset and 体验 as the keyword, three activities match. Category row 3 (体验课)
		// narrows them to two.
		filter(R.id.btn_quyu, 0);
		shows(3);
		filter(R.id.btn_fenlei, 3);
		see("钢琴免费体验课 机器人编程体验课", () -> rows(R.id.tv_kecheng));
		assertEquals("体验课", button(R.id.btn_fenlei));
		Intent i = openRow();
		assertEquals(HuodongXiangxiActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("4 3", i.getStringExtra("id") + " " + i.getStringExtra("cid"));
	}

	/** Waits a second while the screen runs. */
	static void settle() throws Exception {
		// Each round sleeps 50 ms of real time for background threads, then runs 50 ms of queued
		// main-looper work.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	@Test
	public void aCategoryWithoutSubcategoriesIsAskedOnce() {
		// A one-element array lets the lambda below increment the count.
		int[] asked = {0};
		TestServer.whileBroken("/ch/class_type_sub", "[]", () -> {
			// Wraps the handler in place for this route, the one answering "[]", so every request
			// is counted and still answered.
			Backend.Api empty = Backend.routes.get("/ch/class_type_sub");
			Backend.routes.put("/ch/class_type_sub", r -> {
				asked[0]++;
				return empty.handle(r);
			});
			try {
				a = Robolectric.buildActivity(SearchActivity.class).setup().get();
				TestServer.until(() -> Screens.text(a).contains("美术"));
				Screens.tap(a, "美术");
				TestServer.until(() -> asked[0] > 0);
				settle();
				// The count is taken after one settle, and a second settle must not raise it. This
				// shows the empty answer does not trigger repeated requests.
				int n = asked[0];
				settle();
				assertEquals(n, asked[0]);
			} catch (Exception e) {
				// Checked exceptions from settle inside the lambda are rethrown as an
				// AssertionError so the test fails with the cause attached.
				throw new AssertionError(e);
			}
		});
	}

	@Test
	public void nearbyAfterAnAreaShowsEveryArea() throws Exception {
		open(SearchJigouResultActivity.class, "小画家");
		shows(2);
		// Area row 5 narrows the results to one school. Area row 1 then brings both back, so that
		// row does not keep the earlier area.
		filter(R.id.btn_quyu, 5);
		see("小画家美术学校(海淀校区)", () -> rows(R.id.tv_xuexiao_kecheng));
		filter(R.id.btn_quyu, 1);
		shows(2);
	}

	/** Picks all areas while the stand-in answers the route with an error page: the list is told its rows went. */
	void errorPage(String route) {
		ListView l = list(R.id.listview);
		boolean[] told = {false};
		// The observer is registered before the route breaks, so it catches the change caused by
		// the reload.
		l.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				told[0] = true;
			}
		});
		TestServer.whileBroken(route, "<html>error</html>", () -> {
			filter(R.id.btn_quyu, 0);
			// A count of 2 means only the two non-result positions remain, so every row is gone.
			TestServer.until(() -> l.getAdapter().getCount() == 2);
		});
		assertTrue(told[0]);
	}

	@Test
	public void anErrorPageOnReloadEmptiesTheListItShows() throws Exception {
		// The same check runs on each of the three result screens, each with its own list route.
		open(SearchHuodongResultActivity.class, "赛");
		shows(3);
		errorPage("/ch/activity");
		open(SearchJigouResultActivity.class, "小画家");
		shows(2);
		errorPage("/ch/org_condition");
		open(SearchKechengResultActivity.class, "素描");
		shows(2);
		errorPage("/ch/product_condition");
	}
}
