/*
 * Robolectric tests of the course page and of the review, question and booking screens it leads
 * to, run against the local test server and its Backend lists. One account is registered for the
 * class. Tests that need a user call login, which stores the server's reply as the app's user, and
 * some others clear UserInfo.userinfo. Screens are built from intents, either made from key/value
 * pairs or taken from what the last screen started, so a flow is followed screen by screen with
 * results handed back through receiveResult. Tests that add Backend rows remove them again in a
 * finally block.
 */
package com.zq.product;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zq.Screens;
import com.zq.TestServer;
import com.zq.home.login.LoginActivity;
import com.zq.kplan.R;
import com.zq.org.JigouActivity;
import com.zq.org.TeacherInfoActivity;
import com.zq.task.HttpRequest;
import com.zq.user.UserInfo;
import com.zq.util.JsonUtils;
import com.zq.util.MD5Utils;
import com.zq.util.Url;
import com.zq.view.ScrollListview;

import backend.Backend;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProductTest {
	@BeforeClass
	public static void server() throws Exception {
		TestServer.start();
		// this class's own account, so the seed user's favourites, bookings and questions stay as seeded
		HttpRequest.sendPostFormMessage(JsonUtils.RegJson("13900000801", "123456", "测试妈妈"), Url.user_reg, "utf-8");
	}

	/**
	 * Stores the whole login reply as the app's user without looking at its code, so it relies on
	 * the account that server() registered.
	 */
	static void login() throws Exception {
		UserInfo.userinfo = new JSONObject(HttpRequest.sendPostFormMessage(
				JsonUtils.loginJson("13900000801", MD5Utils.MD5("123456")), Url.login, "utf-8"));
	}

	/**
	 * Rewrites the intent's component to c, so an intent another screen started can be replayed
	 * here; setup drives the screen through create, start and resume.
	 */
	static <T extends Activity> T open(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i.setClass(RuntimeEnvironment.getApplication(), c)).setup().get();
	}

	/**
	 * Extras come as key, value pairs; an odd count throws on the missing value, and no extras
	 * give an empty intent.
	 */
	static <T extends Activity> T open(Class<T> c, String... extras) {
		Intent i = new Intent();
		for (int k = 0; k < extras.length; k += 2) {
			i.putExtra(extras[k], extras[k + 1]);
		}
		return open(c, i);
	}

	/** The screen a started: checks its class. */
	static Intent started(Activity a, Class<?> c) {
		// If no screen was started this is null, and the test fails on getComponent.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	static void click(Activity a, String text) {
		ArrayList<View> out = new ArrayList<>();
		// findViewsWithText matches views whose text contains the given text, ignoring case, and
		// the first match in tree order is clicked; no match fails on get(0).
		a.getWindow().getDecorView().findViewsWithText(out, text, View.FIND_VIEWS_WITH_TEXT);
		out.get(0).performClick();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static int shown(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	static ProductActivity course(String id, String cid) {
		ProductActivity a = open(ProductActivity.class, "id", id, "cid", cid);
		// Waits until the course name is filled and the teacher grid has at least one child, so a
		// course without teachers never meets it.
		TestServer.until(() -> text(a, R.id.tv_kecheng).length() > 0 && ((ViewGroup) a.findViewById(R.id.gridview)).getChildCount() > 0);
		return a;
	}

	static int focus(Activity a) {
		// Compares the favourite icon by the resource it was built from, so a test checks only
		// that the state changed and came back, not which icon means what.
		return shadowOf(((ImageView) a.findViewById(R.id.iv_focus)).getDrawable()).getCreatedFromResId();
	}

	static ListView list(Activity a) {
		return a.findViewById(R.id.listview);
	}

	/** The list's rows, header and footer aside. */
	static int rows(Activity a) {
		return list(a).getAdapter().getCount() - 2;
	}

	static <T extends Activity> T loaded(T a) {
		// Either some rows or the visible empty-list panel counts as loaded; the same screen is
		// returned so calls can chain.
		TestServer.until(() -> rows(a) > 0 || shown(a, R.id.l_nodata) == View.VISIBLE);
		return a;
	}

	/** The list's first row, scrolled into view. */
	static View first(Activity a) {
		list(a).setSelection(0);
		// The selection takes effect only once the main looper runs, so the looper is idled before
		// the children are read.
		shadowOf(Looper.getMainLooper()).idle();
		// Children are numbered from the first visible position and the header sits at position 0,
		// so the first row is child 1 at the top, or child 0 if the header has scrolled off.
		return list(a).getChildAt(1 - list(a).getFirstVisiblePosition());
	}

	/** A person's drag on the list, from its top down (refresh) or from its last row up, then waits for the load it starts. */
	static void drag(Activity a, boolean up) {
		ListView v = list(a);
		// Going up, it starts 2 pixels above the foot of the second-to-last child, the last row
		// before the footer, and drags 300 up. Going down, it drags from y 50 to 350, pulling the
		// list from its top. Nothing here waits.
		float y0 = up ? v.getChildAt(v.getChildCount() - 2).getBottom() - 2 : 50, y1 = up ? y0 - 300 : 350;
		Screens.drag(v, y0, y1);
	}

	/** Drags up until the list's next page has come. */
	static void more(Activity a) {
		int n = rows(a);
		// At most ten upward drags, stopping once the row count differs from the starting count.
		for (int i = 0; i < 10 && rows(a) == n; i++) {
			drag(a, true);
		}
	}

	static void until(String toast) {
		TestServer.until(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Taps the text, then the next toast is the given one. */
	static void answered(Activity a, String tap, String toast) {
		// Taking the toast count first lets a repeat of the same text still count as a new toast.
		int n = ShadowToast.shownToastCount();
		click(a, tap);
		TestServer.until(() -> ShadowToast.shownToastCount() > n);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void coursePageShowsCourseTeachersAndLinks() {
		UserInfo.userinfo = null;
		new Instrumentation().setInTouchMode(true); // opened by a tap
		ProductActivity a = course("1", "1");
		View top = a.findViewById(R.id.tv_kecheng);
		// Walks up to the enclosing ScrollView to check that the page opened scrolled to its top.
		while (!(top instanceof ScrollView)) {
			top = (View) top.getParent();
		}
		assertEquals(0, top.getScrollY());
		assertEquals("小画家美术学校(东城校区)", text(a, R.id.tv_xuexiao));
		assertEquals("适合年龄段：3-6岁", text(a, R.id.tv_addr));
		assertEquals(4.8f, ((RatingBar) a.findViewById(R.id.rb_pingfen)).getRating(), 0.01);
		assertEquals("2人评价", text(a, R.id.tv_pingfen_count));
		assertEquals("￥2400 1980", text(a, R.id.tv_yuanjia) + " " + text(a, R.id.tv_xianjia));
		assertEquals(View.VISIBLE, shown(a, R.id.r_xianjia));
		assertEquals(View.GONE, shown(a, R.id.l_baojia));
		assertTrue(shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains("12次课"));
		AdapterView<?> grid = a.findViewById(R.id.gridview);
		assertEquals(4, grid.getChildCount());
		assertEquals("王老师", text(grid.getChildAt(0), R.id.tv_name));
		// Grid row 1 is the second teacher, whose page gets id 1002.
		grid.performItemClick(grid.getChildAt(1), 1, 0);
		assertEquals("1002", started(a, TeacherInfoActivity.class).getStringExtra("id"));
		((View) a.findViewById(R.id.tv_xuexiao).getParent()).performClick();
		// Tapping the school name's container opens organisation 1.
		assertEquals("1", started(a, JigouActivity.class).getStringExtra("id"));
	}

	@Test
	public void pricesOnRequestOrWithoutDiscountAndFewTeachers() {
		// Course 4 shows the on-request block with both price rows hidden; course 2 shows only the
		// original price.
		ProductActivity a = course("4", "2");
		assertEquals(View.VISIBLE, shown(a, R.id.l_baojia));
		assertEquals(View.GONE, shown(a, R.id.r_yuanjia));
		assertEquals(View.GONE, shown(a, R.id.r_xianjia));
		assertEquals(1, ((ViewGroup) a.findViewById(R.id.gridview)).getChildCount());
		a = course("2", "1");
		assertEquals(View.VISIBLE, shown(a, R.id.r_yuanjia));
		assertEquals(View.GONE, shown(a, R.id.r_xianjia));
		assertEquals(View.GONE, shown(a, R.id.l_baojia));
	}

	@Test
	public void favouriteAndUnfavourite() throws Exception {
		login();
		ProductActivity a = course("16", "9");
		// The icon before the tap is the baseline. A fresh page of the same course must show the
		// changed icon, so the state comes from the server, and a third page after undoing it
		// shows the baseline again.
		int before = focus(a);
		a.findViewById(R.id.iv_focus).performClick();
		TestServer.until(() -> focus(a) != before);
		ProductActivity b = course("16", "9");
		assertEquals(focus(a), focus(b));
		b.findViewById(R.id.iv_focus).performClick();
		TestServer.until(() -> focus(b) == before);
		assertEquals(before, focus(course("16", "9")));
	}

	@Test
	public void loggedOutOpensLoginForm() {
		UserInfo.userinfo = null;
		ProductActivity a = course("1", "1");
		a.findViewById(R.id.iv_focus).performClick();
		// Each action needs a user, so each opens the login form; started consumes the intent, so
		// each check sees its own.
		started(a, LoginActivity.class);
		click(a, "预约试听");
		started(a, LoginActivity.class);
		PingjiaActivity p = open(PingjiaActivity.class, "cid", "1", "pid", "");
		click(p, "写评价");
		started(p, LoginActivity.class);
		ZixunActivity z = open(ZixunActivity.class, "id", "1");
		click(z, "我要咨询");
		started(z, LoginActivity.class);
	}

	@Test
	public void shareSendsCourseAndLink() {
		ProductActivity a = course("1", "1");
		click(a, "分享");
		// The share tap starts a chooser, whose EXTRA_INTENT carries the send intent with its
		// subject and text.
		Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("少儿创意卡通画", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("小画家美术学校(东城校区)的这个美术课挺不错的，快来看卡吧！ http://www.courses.example/index.php?r=share/product&id=1",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void bookTrialRefusesEmptyFieldsAndStores() throws Exception {
		login();
		ProductActivity a = course("16", "9");
		click(a, "预约试听");
		YuyueActivity y = open(YuyueActivity.class, started(a, YuyueActivity.class));
		// The phone field starts filled from the logged-in account.
		assertEquals("13900000801", text(y, R.id.et_phone));
		int[] fields = {R.id.et_c_name, R.id.et_phone, R.id.et_p_name};
		String[] refusals = {"请输入宝贝姓名", "请输入手机号码", "请输入家长姓名"}, values = {"小明", "13900000801", "王丽"};
		// Each pass blanks one field while the earlier ones are already refilled, so the toasts
		// show the check order: child name, phone, then parent name. At i = 1 the child name is
		// set and the phone is blank, so the phone refusal shows.
		for (int i = 0; i < 3; i++) {
			EditText e = y.findViewById(fields[i]);
			e.setText("");
			click(y, "提交预约");
			assertEquals(refusals[i], ShadowToast.getTextOfLatestToast());
			e.setText(values[i]);
		}
		y.findViewById(R.id.rb_woman).performClick();
		((Spinner) y.findViewById(R.id.sp_age)).setSelection(5);
		((EditText) y.findViewById(R.id.et_remark)).setText("周末上午");
		// Idles the looper so the spinner's selection reaches its listener before the submit.
		shadowOf(Looper.getMainLooper()).idle();
		click(y, "提交预约");
		until("申请成功");
		assertTrue(y.isFinishing());
		JSONArray stored = Backend.list("try_product");
		JSONObject b = stored.getJSONObject(stored.length() - 1);
		// Compares each key=value with the key and the value the newest try_product row stores
		// under it; spinner position 5 is stored as age "5", and the woman button as child_sex 女.
		for (String kv : ("user_id=" + UserInfo.userinfo.getString("id") + " pid=16 cid=9 parent_name=王丽 child_name=小明 child_sex=女 parent_phone=13900000801 age=5 remarks=周末上午").split(" ")) {
			assertEquals(kv, kv.split("=")[0] + "=" + b.getString(kv.split("=")[0]));
		}
	}

	@Test
	public void courseReviewsAndWritingOne() throws Exception {
		login();
		ProductActivity a = course("17", "9");
		((View) a.findViewById(R.id.rb_pingfen).getParent()).performClick();
		PingjiaActivity p = loaded(open(PingjiaActivity.class, started(a, PingjiaActivity.class)));
		int before = rows(p);
		// The course page's review count must equal the rows in its review list.
		assertEquals(before + "人评价", text(a, R.id.tv_pingfen_count));
		click(p, "写评价");
		Intent write = started(p, SendPingjiaActivity.class);
		SendPingjiaActivity s = open(SendPingjiaActivity.class, write);
		click(s, "发表");
		assertEquals("咨询内容不能为空！", ShadowToast.getTextOfLatestToast());
		((RatingBar) s.findViewById(R.id.rb_pingfen)).setRating(3);
		((EditText) s.findViewById(R.id.et_zixun)).setText("开局讲得清楚");
		click(s, "发表");
		TestServer.until(s::isFinishing);
		assertEquals(200, shadowOf(s).getResultCode());
		// The review list reloads on the writer's result, handed over here with code 200, and must
		// gain one row, shown first.
		shadowOf(p).receiveResult(write, 200, null);
		TestServer.until(() -> rows(p) == before + 1);
		View r = first(p);
		assertEquals("测试妈妈 国际象棋提高 开局讲得清楚", text(r, R.id.tv_name) + " " + text(r, R.id.tv_addr) + " " + text(r, R.id.tv_huifu));
		assertEquals(3f, ((RatingBar) r.findViewById(R.id.rb_pingfen)).getRating(), 0);
	}

	@Test
	public void organisationReviewPicksTheCourse() throws Exception {
		login();
		// An empty pid means a review of the organisation, so posting first asks which course it
		// is about.
		PingjiaActivity p = loaded(open(PingjiaActivity.class, "cid", "9", "pid", ""));
		click(p, "写评价");
		Intent write = started(p, SendPingjiaActivity.class);
		SendPingjiaActivity s = open(SendPingjiaActivity.class, write);
		((EditText) s.findViewById(R.id.et_zixun)).setText("围棋老师很耐心");
		click(s, "发表");
		Intent pick = started(s, PingjiaKechengActivity.class);
		PingjiaKechengActivity k = loaded(open(PingjiaKechengActivity.class, pick));
		// Organisation 9 offers two courses. The first is picked, and its result intent goes back
		// to the writer, which then posts and finishes.
		assertEquals(2, rows(k));
		list(k).performItemClick(first(k), 1, 0);
		assertTrue(k.isFinishing());
		shadowOf(s).receiveResult(pick, 200, shadowOf(k).getResultIntent());
		TestServer.until(s::isFinishing);
		shadowOf(p).receiveResult(write, 200, null);
		TestServer.until(() -> rows(p) > 0 && text(first(p), R.id.tv_huifu).equals("围棋老师很耐心"));
		assertEquals("围棋启蒙", text(first(p), R.id.tv_addr));
	}

	@Test
	public void reviewRefusedByServerKeepsTheForm() throws Exception {
		login();
		// A wrong password in the stored user makes the server refuse the post.
		UserInfo.userinfo.put("password", "wrong");
		SendPingjiaActivity s = open(SendPingjiaActivity.class, "cid", "9", "pid", "17");
		((EditText) s.findViewById(R.id.et_zixun)).setText("好");
		click(s, "发表");
		until("发表评论失败！");
		assertFalse(s.isFinishing());
		// A second submit after the refusal still gives a new toast with the same text, so the
		// form keeps working after a failure.
		answered(s, "发表", "发表评论失败！");
	}

	@Test
	public void failedRepliesFreeTheScreens() throws Exception {
		// While product_detail replies fail, the loading panel must still go away. Each of the
		// three lists must then outlive a failed next page on its route, with its page field
		// passed along for checking.
		TestServer.whileBroken("/org/product_detail", null, () -> {
			TestServer.gone(open(ProductActivity.class, "id", "1", "cid", "1").findViewById(R.id.l_loading));
		});
		ZixunActivity z = loaded(open(ZixunActivity.class, "id", "1"));
		PingjiaActivity p = loaded(open(PingjiaActivity.class, "cid", "1", "pid", ""));
		TestServer.failedNextPage((ScrollListview) list(z), "/org/comment_list", () -> z.page);
		TestServer.failedNextPage((ScrollListview) list(p), "/org/score_list", () -> p.page);
		PingjiaKechengActivity k = loaded(open(PingjiaKechengActivity.class, "cid", "9"));
		TestServer.failedNextPage((ScrollListview) list(k), "/org/score_product", () -> k.page);
		login();
		SendZixunActivity s = open(SendZixunActivity.class, "cid", "1");
		((EditText) s.findViewById(R.id.et_zixun)).setText("几点上课？");
		// The send route answers code 1 twice running, and both taps must get the failure toast.
		TestServer.whileBroken("/org/send_comment", "{\"code\":1}", () -> {
			answered(s, "发送", "发表评论失败！");
			answered(s, "发送", "发表评论失败！");
		});
	}

	@Test
	public void bookingOpensLoggedOutAndOutlivesATimeout() throws Exception {
		UserInfo.userinfo = null;
		// When logged out and opened with uid -1, the phone field stays empty.
		assertEquals("", text(open(YuyueActivity.class, "uid", "-1", "pid", "16", "cid", "9"), R.id.et_phone));
		login();
		YuyueActivity y = open(YuyueActivity.class, "uid", UserInfo.userinfo.getString("id"), "pid", "16", "cid", "9");
		((EditText) y.findViewById(R.id.et_c_name)).setText("小明");
		((EditText) y.findViewById(R.id.et_p_name)).setText("王丽");
		// A booking whose reply fails gets 申请失败, and the next one on the same form goes through.
		TestServer.whileBroken("/user/try_product", null, () -> answered(y, "提交预约", "申请失败"));
		answered(y, "提交预约", "申请成功");
	}

	@Test
	public void reviewListsPageAndOneCourseStaysOneCourse() throws Exception {
		JSONArray reviews = Backend.list("review");
		int seeded = reviews.length();
		// Twelve reviews of organisation 9: index 0 for course 17 and the other eleven for course
		// 16, so the organisation list needs a second page while course 17 gains only one row.
		for (int i = 0; i < 12; i++) {
			reviews.put(new JSONObject().put("pid", i == 0 ? "17" : "16").put("cid", "9").put("nick", "家长" + i)
					.put("head_url", "").put("score", "4").put("content", "").put("date", "2026-01-01"));
		}
		try {
			PingjiaActivity p = loaded(open(PingjiaActivity.class, "cid", "9", "pid", "17"));
			int course = rows(p);
			// A pull down and a drag up on the single-course list leave its rows unchanged and its
			// page at 1.
			drag(p, false);
			assertEquals(course, rows(p));
			drag(p, true);
			assertEquals(1, p.page);
			assertEquals(course, rows(p));
			PingjiaActivity o = loaded(open(PingjiaActivity.class, "cid", "9", "pid", ""));
			assertEquals(10, rows(o));
			more(o);
			assertTrue(rows(o) > 10);
		} finally {
			// Removes every row from the seeded length on, so the shared list is back as seeded
			// even if an assertion failed.
			while (reviews.length() > seeded) {
				reviews.remove(seeded);
			}
		}
	}

	@Test
	public void questionsPageAndAskingOne() throws Exception {
		JSONArray questions = Backend.list("question");
		int seeded = questions.length();
		// Times run from 09:00 to 09:09 by i % 10, with index 10 back at 09:00; the first row must
		// show 答9, the answer with the latest time.
		for (int i = 0; i < 11; i++) {
			questions.put(new JSONObject().put("cid", "12").put("nick", "家长" + i).put("head_url", "").put("user_id", "-1").put("content", "问" + i)
					.put("answer", "答" + i).put("date", "2026-01-01 09:0" + i % 10));
		}
		try {
			login();
			ZixunActivity z = loaded(open(ZixunActivity.class, "id", "12"));
			assertEquals(10, rows(z));
			assertEquals("答9", text(first(z), R.id.tv_answer));
			more(z);
			assertTrue(rows(z) > 10);
			click(z, "我要咨询");
			Intent ask = started(z, SendZixunActivity.class);
			SendZixunActivity s = open(SendZixunActivity.class, ask);
			click(s, "发送");
			assertEquals("咨询内容不能为空！", ShadowToast.getTextOfLatestToast());
			((EditText) s.findViewById(R.id.et_zixun)).setText("暑假有班吗？");
			click(s, "发送");
			TestServer.until(s::isFinishing);
			shadowOf(z).receiveResult(ask, 200, null);
			// After the result, the reload shows the new question first, with this class's nick,
			// the organisation's name and no answer block.
			TestServer.until(() -> text(first(z), R.id.tv_huifu).equals("暑假有班吗？"));
			assertEquals("测试妈妈 小小演说家表演艺术中心", text(first(z), R.id.tv_name) + " " + text(first(z), R.id.tv_addr));
			assertEquals(View.GONE, first(z).findViewById(R.id.l_answer).getVisibility());
		} finally {
			while (questions.length() > seeded) {
				questions.remove(questions.length() - 1);
			}
		}
	}

	// A course or an organisation with no ratings yet has an empty average score.
	@Test
	public void pagesWithoutScoresShow() throws Exception {
		// Takes the real replies of both detail routes for id 1 and blanks score_avg; whileBroken
		// then serves these bodies, so both pages must show a zero rating.
		Backend.Request q = new Backend.Request();
		q.query.put("id", "1");
		String course = ((JSONObject) Backend.routes.get("/org/product_detail").handle(q)).put("score_avg", "").toString();
		String org = ((JSONObject) Backend.routes.get("/org/detail").handle(q)).put("score_avg", "").toString();
		TestServer.whileBroken("/org/product_detail", course, () -> {
			ProductActivity a = open(ProductActivity.class, "id", "1", "cid", "1");
			TestServer.until(() -> shown(a, R.id.l_loading) == View.GONE);
			assertEquals(0f, ((RatingBar) a.findViewById(R.id.rb_pingfen)).getRating(), 0);
		});
		TestServer.whileBroken("/org/detail", org, () -> {
			JigouActivity j = open(JigouActivity.class, "id", "1");
			TestServer.until(() -> !j.isloading());
			assertEquals("0", ((TextView) j.findViewById(R.id.tv_avg)).getText().toString());
		});
	}
}
