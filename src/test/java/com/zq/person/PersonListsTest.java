/*
 * Robolectric tests of the personal centre's list screens, run against the local test server. Each
 * test makes a fresh user through PersonTestSupport, puts records for that user into a Backend
 * list, opens the screen and polls until the rows show. The fields screen, l, used and id carry
 * state from the helpers into the test bodies, and into drop, which runs after every test. drop
 * takes the user's records back out of the list named by used. The list helper checks the first
 * page, load more, pull to refresh and the page the top row opens. moreAfterTimeout checks that a
 * failed load more leaves the rows as they were.
 */
package com.zq.person;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zq.Screens;
import com.zq.TestServer;
import com.zq.home.HomeActivity;
import com.zq.kplan.R;
import com.zq.person.xitong.XitongActivity;
import com.zq.util.Common;
import com.zq.view.ScrollListview;

import backend.Backend;

import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PersonListsTest {
	/**
	 * Set by list, moreAfterTimeout or the test itself. Test bodies read screen and l after list
	 * returns, and drop reads used and id, so each test must set both before it adds records.
	 */
	Activity screen;
	ScrollListview l;
	String used, id;

	@BeforeClass
	public static void start() {
		TestServer.start();
	}

	@After
	public void drop() throws Exception {
		PersonTestSupport.drop(used, id);
	}

	interface Rec {
		JSONObject of(int i) throws Exception;
	}

	/**
	 * The count includes two entries that are not records (header and footer, as ProductTest's
	 * rows says), so eleven records give 11.
	 */
	static int rows(ScrollListview l) {
		return l.getCount() - 2;
	}

	/**
	 * Finds the record whose field equals id as a string and returns its display name, kept under
	 * p_name for products and under name otherwise; for example, name("product", "pid", 12) reads
	 * p_name of the product with pid "12".
	 */
	static String name(String list, String field, int id) throws Exception {
		return Backend.find(list, field, "" + id).getString(list.equals("product") ? "p_name" : "name");
	}

	/**
	 * A new user with eleven records of the list (rec(0..10)) opens the centre's row `tap`: ten
	 * rows, load more brings the eleventh; one record more and a pull to refresh shows it first.
	 * Returns the page row 1 opens (null if none).
	 */
	Intent list(String tap, String list, Rec rec, String newest) throws Exception {
		id = PersonTestSupport.newUser().getString("id");
		used = list;
		// With rec(field, i) the eleven records carry the values "1" to "11", so the first page
		// holds ten and the eleventh needs a load more; rec.of(11) then adds "12", the value the
		// callers pass to name() as the newest.
		for (int i = 0; i < 11; i++) {
			Backend.list(list).put(rec.of(i).put("user_id", id));
		}
		screen = PersonTestSupport.open(Robolectric.buildActivity(PersonInfoActivity.class).setup().get(), tap);
		l = screen.findViewById(R.id.listview);
		TestServer.until(() -> rows(l) == 10);
		more(l);
		TestServer.until(() -> rows(l) == 11);
		Backend.list(list).put(rec.of(11).put("user_id", id));
		// Scrolls back to the top first, at most 30 drags, so the pull on the next line begins
		// with the list's head fully in view.
		for (int i = 0; i < 30 && (l.getFirstVisiblePosition() > 0 || l.getChildAt(0).getTop() < 0); i++) {
			Screens.drag(l, 100, 400);
		}
		Screens.drag(l, 50, 400);
		TestServer.until(() -> rows(l) == 10 && Screens.text(screen).contains(newest));
		// Position 0 is the header, so position 1 is the first record; with the newest shown
		// first, the page it opens should carry id 12.
		l.performItemClick(l.getChildAt(1), 1, 0);
		return shadowOf(screen).getNextStartedActivity();
	}

	/** Drags up near the list's foot to its end, and once more, which loads more. */
	static void more(ScrollListview l) {
		// Starts 22 pixels above the list's foot and drags 300 up until the last entry (the
		// footer) is in view, at most 30 times; the drag after the loop is the one meant to start
		// the load.
		float y = l.getHeight() - 22;
		for (int i = 0; i < 30 && l.getLastVisiblePosition() < l.getCount() - 1; i++) {
			Screens.drag(l, y, y - 300);
		}
		Screens.drag(l, y, y - 300);
	}

	/** Ten rows of eleven show; a load-more that times out adds none, and the next one brings the eleventh. */
	void moreAfterTimeout(String list, Rec rec, String path, Callable<Activity> open) throws Exception {
		id = PersonTestSupport.newUser().getString("id");
		used = list;
		for (int i = 0; i < 11; i++) {
			Backend.list(list).put(rec.of(i).put("user_id", id));
		}
		screen = open.call();
		l = screen.findViewById(R.id.listview);
		TestServer.until(() -> rows(l) == 10);
		// Runs the load more while TestServer breaks the replies of path, with no reply body
		// given. Right after, the rows must still be ten, and an unbroken load more must still
		// bring the eleventh, so a failed load may not block the next one.
		TestServer.whileBroken(path, null, () -> more(l));
		assertEquals(10, rows(l));
		more(l);
		TestServer.until(() -> rows(l) == 11);
	}

	static Activity centre(String tap) throws Exception {
		return PersonTestSupport.open(Robolectric.buildActivity(PersonInfoActivity.class).setup().get(), tap);
	}

	static JSONObject rec(String field, int i) throws Exception {
		return new JSONObject().put(field, "" + (i + 1));
	}

	/** A contest work of the user's, as a registration stores it. */
	static JSONObject work(int i) throws Exception {
		// Copies the seeded work with user_no 10001 and gives it a user_no of 90000 + userCount *
		// 100 + i; for the third user and i = 4 that is 90304. Draw names run "1" to "12" and
		// votes start at 0.
		return new JSONObject(Backend.find("work", "user_no", "10001").toString()).put("user_no", "" + (90000 + PersonTestSupport.userCount * 100 + i))
				.put("user_draw_name", "" + (i + 1)).put("user_votes", 0);
	}

	/**
	 * Checks the opened page's class and its id and cid extras joined by a space; a missing extra
	 * reads as "null", as in "12 null".
	 */
	static void opens(Intent i, Class<?> page, String extras) {
		assertEquals(page.getName(), i.getComponent().getClassName());
		assertEquals(extras, i.getStringExtra("id") + " " + i.getStringExtra("cid"));
	}

	@Test
	public void followedCourses() throws Exception {
		opens(list("关注的课程", "collect_product", i -> rec("pid", i), name("product", "pid", 12)), com.zq.product.ProductActivity.class, "12 6");
	}

	@Test
	public void followedCoursesAfterATimeout() throws Exception {
		moreAfterTimeout("collect_product", i -> rec("pid", i), "/user/user_product", () -> centre("关注的课程"));
	}

	@Test
	public void followedOrganisationsAfterATimeout() throws Exception {
		moreAfterTimeout("focus_org", i -> rec("cid", i), "/user/attention_org", () -> centre("关注的机构"));
	}

	@Test
	public void personScreenCoursesAfterATimeout() throws Exception {
		moreAfterTimeout("collect_product", i -> rec("pid", i), "/user/user_product", () -> {
			Activity p = Robolectric.buildActivity(PersonActivity.class).setup().get();
			Screens.tap(p, "课程");
			return p;
		});
	}

	@Test
	public void trialLessons() throws Exception {
		opens(list("我的试听", "try_product", i -> rec("pid", i), name("product", "pid", 12)), com.zq.product.ProductActivity.class, "12 6");
	}

	@Test
	public void followedOrganisations() throws Exception {
		opens(list("关注的机构", "focus_org", i -> rec("cid", i), name("org", "id", 12)), com.zq.org.JigouActivity.class, "12 null");
	}

	@Test
	public void followedActivities() throws Exception {
		opens(list("关注的活动", "collect_activity", i -> rec("id", i), name("activity", "id", 12)), com.zq.huodong.HuodongXiangxiActivity.class, "12 null");
	}

	@Test
	public void myActivities() throws Exception {
		opens(list("我的活动", "join_activity", i -> rec("activity_id", i).put("f_date", "2026-12-01"), name("activity", "id", 12)), com.zq.huodong.HuodongXiangxiActivity.class, "12 null");
	}

	@Test
	public void myContests() throws Exception {
		opens(list("我的比赛", "work", i -> work(i), "· 12"), com.zq.home.HuodongInfoActivity.class, "1 null");
	}

	@Test
	public void myQuestionsWithTheirAnswers() throws Exception {
		// Answers go only to even indexes, so the newest record (index 11), which is the first
		// row, has an empty answer and a hidden answer block, while 答11 comes from index 10.
		// assertNull means tapping a question starts no screen.
		assertNull(list("我的咨询", "question", i -> new JSONObject().put("id", "pq" + PersonTestSupport.userCount + i).put("cid", "2").put("date", "d")
				.put("content", "问" + (i + 1)).put("answer", i % 2 == 0 ? "答" + (i + 1) : ""), "问12"));
		assertEquals(View.GONE, l.getChildAt(1).findViewById(R.id.l_answer).getVisibility());
		assertTrue(Screens.text(screen).contains("答11\n"));
		assertTrue(Screens.text(screen).contains(name("org", "id", 2)));
	}

	@Test
	public void questionLogoShowsOnceDownloaded() throws Exception {
		id = PersonTestSupport.newUser().getString("id");
		used = "question";
		Backend.list("question").put(new JSONObject().put("id", "pl" + PersonTestSupport.userCount).put("cid", "2").put("date", "d")
				.put("content", "问").put("answer", "").put("user_id", id));
		// Points Common.PATH at a new, empty temporary directory before the screen opens, so no
		// file from an earlier run sits under it.
		Common.PATH = Files.createTempDirectory("kplan") + "/";
		screen = centre("我的咨询");
		l = screen.findViewById(R.id.listview);
		TestServer.until(() -> rows(l) == 1);
		ImageView logo = l.getChildAt(1).findViewById(R.id.iv_logo);
		TestServer.until(() -> ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth() == 160);
	}

	@Test
	public void noticesOfTheUserAndReadingOneDropsTheCount() throws Exception {
		id = PersonTestSupport.newUser().getString("id");
		used = "sys_notice";
		Backend.list("sys_notice").put(new JSONObject().put("nd_id", "p" + id).put("nd_title", "给你的").put("nd_content", "内容")
				.put("n_public", "0").put("user_id", id));
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		TestServer.until(() -> Common.unread_xitong == 3);
		XitongActivity x = PersonTestSupport.open(PersonTestSupport.open(home, "我的"), "系统消息");
		l = x.findViewById(R.id.listview);
		TestServer.until(() -> rows(l) == 3);
		String t = Screens.text(x);
		// The user's own notice must come before the seeded one that is checked, and one seeded
		// notice must not show at all.
		assertTrue(t.indexOf("给你的") < t.indexOf("绘画大赛开始报名") && !t.contains("试听预约成功"));
		assertEquals(View.VISIBLE, l.getChildAt(1).findViewById(R.id.iv_read).getVisibility());
		l.performItemClick(l.getChildAt(1), 1, 0);
		assertEquals(2, Common.unread_xitong);
		Intent i = shadowOf(x).getNextStartedActivity();
		Activity d = Robolectric.buildActivity(com.zq.person.xitong.XitongxiangxiActivity.class, i).setup().get();
		assertEquals("内容", ((TextView) d.findViewById(R.id.tv_sysinfo)).getText().toString());
		d.finish();
		shadowOf(x).receiveResult(i, Activity.RESULT_CANCELED, null);
		// Zeroes the counter and builds a new home screen; the count comes back as 2, not 3, so
		// the read was recorded by the server and not only in Common.
		Common.unread_xitong = 0;
		Robolectric.buildActivity(HomeActivity.class).setup();
		TestServer.until(() -> Common.unread_xitong == 2);
	}
}
