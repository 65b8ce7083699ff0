/*
 * Covers the organisation page (JigouActivity) and the screens it opens: teachers, description,
 * "more" lists, news, sharing, calling, private messages, reviews and questions. jigou opens a
 * page and waits until its isloading() is false. opened pops the next started intent and checks
 * its class and "key=value" extras, and row clicks a list position and then calls opened. Login
 * state is switched by setting or clearing UserInfo's static user, and requests go to the test
 * server started once for the class. Lists are checked through their adapters' counts and the
 * texts they show.
 */
package com.zq.org;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zq.TestServer;
import com.zq.home.login.LoginActivity;
import com.zq.huodong.HuodongXiangxiActivity;
import com.zq.kplan.R;
import com.zq.product.PingjiaActivity;
import com.zq.product.ProductActivity;
import com.zq.product.ZixunActivity;
import com.zq.task.HttpRequest;
import com.zq.user.UserInfo;
import com.zq.util.MD5Utils;
import com.zq.util.Url;
import com.zq.view.ScrollListview;

import java.util.ArrayList;
import java.util.function.ToIntFunction;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JigouTest {
	@BeforeClass
	public static void server() {
		TestServer.start();
	}

	static void login(boolean in) throws Exception {
		// Logged out clears the static user. Logged in stores the login reply for the seeded
		// account, with the password sent as its MD5.
		UserInfo.userinfo = !in ? null : new JSONObject(HttpRequest.sendPostFormMessage(new JSONObject()
				.put("account", "13800000000").put("password", MD5Utils.MD5("123456")).toString(), Url.login, "utf-8"));
	}

	static <T extends Activity> T open(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** The organisation page, once its six replies have arrived. */
	static JigouActivity jigou(String id) {
		JigouActivity a = open(JigouActivity.class, new Intent().putExtra("id", id));
		// The page loads several parts; isloading() turning false is taken as all of them having
		// arrived.
		TestServer.until(() -> !a.isloading());
		return a;
	}

	/** The views showing the text (within the view of id, or anywhere). */
	static ArrayList<View> find(Activity a, int id, String text) {
		ArrayList<View> found = new ArrayList<>();
		(id == 0 ? a.getWindow().getDecorView() : a.findViewById(id)).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found;
	}

	static void tap(Activity a, int id, String text) {
		// performClick returns true only when a click listener ran, so a match that merely shows
		// the text fails here.
		assertTrue(find(a, id, text).get(0).performClick());
	}

	/** The screen started next: its class, and its extras given as "key=value". */
	static Intent opened(Activity a, Class<?> c, String... extras) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		for (String kv : extras) {
			// Each expectation is rebuilt as key + "=" + the extra. "pid=" therefore passes only
			// for an empty-string extra, because a missing one gives "pid=null".
			assertEquals(kv, kv.split("=")[0] + "=" + i.getStringExtra(kv.split("=")[0]));
		}
		return i;
	}

	static Intent row(Activity a, int list, int position, Class<?> c, String... extras) {
		ListView l = a.findViewById(list);
		// A null view and id 0 are enough for the list to call its item click listener for the
		// position.
		l.performItemClick(null, position, 0);
		return opened(a, c, extras);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static int count(Activity a, int list) {
		return ((ListView) a.findViewById(list)).getAdapter().getCount();
	}

	static int icon(ImageView v) {
		// Robolectric reports -1 for a drawable not made from a resource, such as a downloaded
		// bitmap.
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void pageShowsTheOrganisationAndOpensItsRows() throws Exception {
		login(false);
		JigouActivity a = jigou("1");
		assertEquals("小画家美术学校(东城校区)", text(a, R.id.tv_kecheng));
		assertEquals("东城区东四北大街120号", text(a, R.id.tv_dizhi));
		assertEquals("4", text(a, R.id.tv_avg));
		assertEquals(4.6f, a.rt_avg.getRating(), 0.01);
		assertEquals("已有28人评价", text(a, R.id.tv_pingjiacount));
		// Both -1 means the logo and banner have been replaced by loaded images.
		TestServer.until(() -> icon(a.iv_logo) == -1 && icon(a.iv_xuanchuan) == -1);
		assertEquals(1, count(a, R.id.listguwen));
		assertEquals(4, count(a, R.id.listteacher));
		assertEquals(2, count(a, R.id.listhuodong));
		assertEquals(2, count(a, R.id.listkecheng));
		// a course row shows its price: the discounted one as well where there is a discount
		assertEquals(1, find(a, R.id.listkecheng, "1980").size());
		assertEquals(1, find(a, R.id.listkecheng, "￥2800").size());
		assertEquals(3, count(a, R.id.listnewmessage));
		row(a, R.id.listteacher, 0, TeacherInfoActivity.class, "id=1001");
		row(a, R.id.listhuodong, 0, HuodongXiangxiActivity.class, "id=2");
		row(a, R.id.listkecheng, 1, ProductActivity.class, "id=2", "cid=1");
		row(a, R.id.listnewmessage, 0, NewsActivity.class, "id=3");
		// The branch school: a page without activities or news hides those sections.
		JigouActivity b = jigou(row(a, R.id.listxuexiao, 0, JigouActivity.class, "id=2").getStringExtra("id"));
		assertEquals("小画家美术学校(海淀校区)", text(b, R.id.tv_kecheng));
		assertEquals(View.GONE, b.l_huodong.getVisibility());
		assertEquals(View.GONE, b.l_message.getVisibility());
		// The branch page lists the first school back, with id 1.
		row(b, R.id.listxuexiao, 0, JigouActivity.class, "id=1");
	}

	@Test
	public void followTogglesAndHoldsLoggedOutOpensLogin() throws Exception {
		login(false);
		JigouActivity out = jigou("5");
		// Following while logged out opens the login screen instead.
		out.iv_focus.performClick();
		opened(out, LoginActivity.class);
		login(true);
		int was = icon(jigou("5").iv_focus);
		// Two clicks flip the follow icon and back. If it was ic_shoucang3, the expected icons are
		// ic_shoucang4 and then ic_shoucang3. Each click is checked on a newly loaded page as
		// well, so the state must come from the server.
		for (int now : new int[] {was == R.drawable.ic_shoucang3 ? R.drawable.ic_shoucang4 : R.drawable.ic_shoucang3, was}) {
			JigouActivity a = jigou("5");
			a.iv_focus.performClick();
			TestServer.until(() -> icon(a.iv_focus) == now);
			assertEquals(now, icon(jigou("5").iv_focus));
		}
	}

	/** The HTML a web page of the screen was given, once it arrives. */
	static String html(WebView w) {
		// The page is handed HTML through loadDataWithBaseURL after its reply arrives; the wait
		// ends once that call is seen.
		TestServer.until(() -> shadowOf(w).getLastLoadDataWithBaseURL() != null);
		return shadowOf(w).getLastLoadDataWithBaseURL().data;
	}

	/** A "more" list opened from the section's header: its rows arrive, a tap on the first opens it. */
	static <T extends Activity> T more(JigouActivity a, int section, Class<T> c, int rows, Class<?> next, String... extras) {
		tap(a, section, "更多");
		// The more screen must be opened with the page's cid as its id.
		T m = open(c, opened(a, c, "id=" + a.cid));
		ListView l = m.findViewById(R.id.listview);
		// The list holds two rows besides the data. That is why the first data row is clicked at
		// position 1.
		TestServer.until(() -> l.getCount() == rows + 2);
		row(m, R.id.listview, 1, next, extras);
		return m;
	}

	@Test
	public void descriptionMoreListsAndNews() throws Exception {
		JigouActivity a = jigou("1");
		((View) a.tv_des.getParent()).performClick();
		assertTrue(html(open(JigouDesActivity.class, opened(a, JigouDesActivity.class, "id=1")).webview).contains("专注3-9岁儿童创意美术"));
		more(a, R.id.l_huodong, MoreHuodongActivity.class, 2, HuodongXiangxiActivity.class, "id=2");
		more(a, R.id.l_kecheng, MoreKechengActivity.class, 2, ProductActivity.class, "id=1", "cid=1");
		MoreMessageActivity m = more(a, R.id.l_message, MoreMessageActivity.class, 3, NewsActivity.class, "id=3");
		// The end of the list asks for the next page, which is empty: the rows stay.
		ScrollListview l = m.findViewById(R.id.listview);
		// An idle scroll state at the list's end asks for page 1. The empty reply leaves 3 news
		// rows plus the 2 extra rows, which makes 5.
		l.onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(1, m.page);
		TestServer.until(() -> !find(m, 0, "加载更多").isEmpty());
		assertEquals(5, l.getCount());
		assertTrue(html(open(NewsActivity.class, new Intent().putExtra("id", "3")).webview).contains("元旦放假通知"));
	}

	@Test
	public void teacherPageListsExperienceOrSaysNoInformation() {
		TeacherInfoActivity t = open(TeacherInfoActivity.class, new Intent().putExtra("id", "1001"));
		TestServer.until(() -> text(t, R.id.tv_name).equals("王老师"));
		assertEquals("中央美术学院 美术教育", text(t, R.id.tv_xuexiao) + " " + text(t, R.id.tv_zhuanye));
		assertEquals(2, count(t, R.id.listjob));
		TeacherInfoActivity u = open(TeacherInfoActivity.class, new Intent().putExtra("id", "1004"));
		TestServer.until(() -> text(u, R.id.tv_name).equals("杨老师"));
		// A teacher with no school or major shows 暂无信息 for both and an empty job list.
		assertEquals("暂无信息 暂无信息", text(u, R.id.tv_xuexiao) + " " + text(u, R.id.tv_zhuanye));
		assertEquals(0, count(u, R.id.listjob));
		TestServer.whileBroken("/org/teacher_detail", null, () -> TestServer.gone(open(TeacherInfoActivity.class, new Intent().putExtra("id", "1001")).findViewById(R.id.l_loading)));
	}

	/** A "more" list whose first load fails opens all the same; a failed next page is asked for again next time. */
	static <T extends Activity> void failing(Class<T> c, String path, ToIntFunction<T> page) {
		// A page opened while its first request fails must still hide the loading view; a fresh
		// screen is then opened with the server working.
		TestServer.whileBroken(path, null, () -> TestServer.gone(open(c, new Intent().putExtra("id", "1")).findViewById(R.id.l_loading)));
		T m = open(c, new Intent().putExtra("id", "1"));
		ScrollListview l = m.findViewById(R.id.listview);
		TestServer.until(() -> l.getCount() > 2);
		// The page getter lets failedNextPage check which page the screen asks for after a failed
		// next page.
		TestServer.failedNextPage(l, path, () -> page.applyAsInt(m));
	}

	@Test
	public void moreListsOutliveFailedReplies() {
		failing(MoreHuodongActivity.class, "/org/activity", m -> m.page);
		failing(MoreKechengActivity.class, "/org/product", m -> m.page);
		failing(MoreMessageActivity.class, "/org/news", m -> m.page);
	}

	@Test
	public void shareCallAndPrivateMessage() throws Exception {
		login(false);
		JigouActivity a = jigou("3");
		tap(a, 0, "分享");
		// 分享 starts a chooser; the SEND intent it wraps carries the organisation's name as subject
		// and a share link as text.
		Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("七彩音符音乐中心", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("这里的钢琴、小提琴、声乐课挺不错的，快来看看吧！ http://www2.orgshare.example/index.php?r=share/org&id=3",
				send.getStringExtra(Intent.EXTRA_TEXT));
		tap(a, 0, "电话");
		Intent call = shadowOf(a).getNextStartedActivity();
		// 电话 starts ACTION_CALL on the organisation's tel: number.
		assertEquals(Intent.ACTION_CALL + " tel:0000-00000000", call.getAction() + " " + call.getData());
		for (String uid : new String[] {"-1", "1"}) {
			// Logged out sends uid -1 and auth -1. Logged in, uid 1 and auth is the MD5 of the
			// stored password followed by the uid "1".
			login(uid.equals("1"));
			tap(a, 0, "私信");
			SixinActivity m = open(SixinActivity.class, opened(a, SixinActivity.class, "cid=3"));
			String auth = uid.equals("1") ? MD5Utils.MD5(UserInfo.userinfo.getString("password") + "1") : "-1";
			assertEquals(Url.sixin_url + "?uid=" + uid + "&cid=3&tid=0&auth=" + auth, shadowOf(m.webView).getLastLoadedUrl());
		}
	}

	@Test
	public void reviewsAndQuestionsOpenTheCourseAreaLists() {
		JigouActivity a = jigou("3");
		((View) a.tv_avg.getParent()).performClick();
		opened(a, PingjiaActivity.class, "cid=3", "pid=");
		tap(a, 0, "咨询");
		opened(a, ZixunActivity.class, "id=3");
	}
}
