package com.zq.home;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zq.Screens;
import com.zq.TestServer;
import com.zq.home.huodong.YuyueHuodongActivity;
import com.zq.home.search.SearchHuodongResultActivity;
import com.zq.home.search.SearchJigouResultActivity;
import com.zq.home.search.SearchKechengResultActivity;
import com.zq.huodong.HuodongXiangxiActivity;
import com.zq.kplan.R;
import com.zq.org.JigouActivity;
import com.zq.product.ProductActivity;
import com.zq.task.HttpRequest;
import com.zq.user.UserInfo;
import com.zq.util.Common;
import com.zq.util.LocationUtils;
import com.zq.util.ToastUtils;
import com.zq.util.Url;
import com.zq.webpage.WebActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	static final String ORG1 = "小画家美术学校(东城校区)", ORG2 = "小画家美术学校(海淀校区)";
	static final String SWAN = "天鹅芭蕾舞蹈学校", STREET = "酷动街舞工作室";

	/** Home as the launch step opens it, with the categories Splash loads. */
	static HomeActivity home() throws Exception {
		return homeShown().get();
	}

	static ActivityController<HomeActivity> homeShown() throws Exception {
		TestServer.start();
		ToastUtils.getIsBug();
		Common.type_list = new JSONArray(HttpRequest.sendGetFormMessage(Url.class_type, "utf-8"));
		return Robolectric.buildActivity(HomeActivity.class).setup();
	}

	static void tab(HomeActivity a, int i) {
		((ViewGroup) a.findViewById(R.id.l_tab)).getChildAt(i).performClick();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	static Intent started(Activity a, Class<?> cls) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	static void click(View page, int list, int row) {
		AbsListView l = page.findViewById(list);
		TestServer.until(() -> l.getAdapter() != null && l.getAdapter().getCount() > row);
		l.performItemClick(l.getAdapter().getView(row, null, l), row, row);
	}

	/** Opens a filter panel (once the last one has closed) and picks a row. */
	static void filter(View page, int button, int row) {
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		page.findViewById(button).performClick();
		click(page, R.id.listview_fenlei1, row);
	}

	static int rows(View page) {
		return ((AbsListView) page.findViewById(R.id.listview)).getAdapter().getCount() - 2;
	}

	static List<String> names(View page, int id) {
		AbsListView l = page.findViewById(R.id.listview);
		ListAdapter ad = l.getAdapter();
		List<String> out = new ArrayList<>();
		for (int i = 1; i < ad.getCount() - 1; i++)
			out.add(((TextView) ad.getView(i, null, l).findViewById(id)).getText().toString());
		return out;
	}

	static void expect(View page, int id, String... want) {
		List<String> w = Arrays.asList(want);
		try {
			TestServer.until(() -> names(page, id).equals(w));
		} catch (AssertionError e) {
			assertEquals(w, names(page, id));
		}
	}

	/** Scrolls down, loading more at the end, until all n rows show. */
	static void more(View page, int n) {
		AbsListView l = page.findViewById(R.id.listview);
		TestServer.until(() -> rows(page) == 10);
		for (int i = 0; i < 30 && rows(page) < n; i++) {
			int had = rows(page);
			Screens.drag(l, 250, 20);
			if (l.getLastVisiblePosition() == l.getCount() - 1)
				TestServer.until(() -> rows(page) > had);
		}
		assertEquals(n, rows(page));
	}

	/** Scrolls back to the top and pulls down: the first ten rows again. */
	static void refresh(View page) {
		AbsListView l = page.findViewById(R.id.listview);
		for (int i = 0; i < 30 && l.getFirstVisiblePosition() > 0; i++)
			Screens.drag(l, 20, 250);
		Screens.drag(l, 20, 350);
		TestServer.until(() -> rows(page) == 10);
	}

	static void search(HomeActivity a, View page, Class<?> result) {
		EditText et = page.findViewById(R.id.et_title);
		et.setText("围棋");
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("围棋", started(a, result).getStringExtra("keyword"));
		click(page, R.id.listview_history, 0);
		assertEquals("围棋", started(a, result).getStringExtra("keyword"));
	}

	@Test
	public void featuredOpensBannerAdsAndHotSchools() throws Exception {
		HomeActivity a = home();
		View p = a.adapter.jingxuanView.initView();
		ViewPager banner = p.findViewById(R.id.ad_pager);
		TestServer.until(() -> banner.getCurrentItem() == 1);
		HashSet<String> ids = new HashSet<>();
		for (int i = 0; i < banner.getChildCount(); i++) {
			banner.getChildAt(i).performClick();
			ids.add(started(a, HuodongXiangxiActivity.class).getStringExtra("id"));
		}
		assertEquals(new HashSet<>(Arrays.asList("3", "6", "10")), ids);
		TestServer.until(() -> p.findViewById(R.id.l_ad).getVisibility() == View.VISIBLE);
		p.findViewById(R.id.iv_ad1).performClick();
		assertEquals("1", started(a, HuodongInfoActivity.class).getStringExtra("id"));
		p.findViewById(R.id.iv_ad2).performClick();
		assertEquals("8", started(a, JigouActivity.class).getStringExtra("id"));
		p.findViewById(R.id.iv_ad3).performClick();
		Intent course = started(a, ProductActivity.class);
		assertEquals("1", course.getStringExtra("id"));
		assertEquals("1", course.getStringExtra("cid"));
		AbsListView hot = p.findViewById(R.id.g_layout);
		TestServer.until(() -> hot.getAdapter().getCount() == 5);
		assertEquals("七彩音符音乐中心", ((TextView) hot.getAdapter().getView(0, null, hot).findViewById(R.id.tv_jigou)).getText());
		click(p, R.id.g_layout, 1);
		assertEquals("8", started(a, JigouActivity.class).getStringExtra("id"));
	}

	@Test
	public void adsOpenWebPagesAndActivities() throws Exception {
		TestServer.start();
		JSONArray seed = Backend.db.getJSONArray("home_ad"), ads = new JSONArray(seed.toString());
		ads.getJSONObject(0).put("f_type", 1).put("f_additional", "http://example.com/").put("f_name", "页面");
		ads.getJSONObject(1).put("f_type", 4).put("f_additional", "6");
		Backend.db.put("home_ad", ads);
		try {
			HomeActivity a = home();
			View p = a.adapter.jingxuanView.initView();
			TestServer.until(() -> p.findViewById(R.id.l_ad).getVisibility() == View.VISIBLE);
			p.findViewById(R.id.iv_ad1).performClick();
			Intent web = started(a, WebActivity.class);
			assertEquals("http://example.com/", web.getStringExtra("addition"));
			assertEquals("页面", web.getStringExtra("name"));
			p.findViewById(R.id.iv_ad2).performClick();
			assertEquals("6", started(a, HuodongXiangxiActivity.class).getStringExtra("id"));
		} finally {
			Backend.db.put("home_ad", seed);
		}
	}

	@Test
	public void categoryCellsFilterSchoolsAndLastCellShowsAll() throws Exception {
		HomeActivity a = home();
		View p = a.adapter.jingxuanView.initView(), x = a.adapter.xuexiaoView.initView();
		TextView btn = x.findViewById(R.id.btn_fenlei);
		btn.performClick();
		click(x, R.id.listview_fenlei1, 1);
		click(x, R.id.listview_fenlei2, 2);
		expect(x, R.id.tv_xuexiao_kecheng, ORG2);
		click(p, R.id.g_fenlei, 1);
		assertEquals(1, a.viewPager.getCurrentItem());
		expect(x, R.id.tv_xuexiao_kecheng, "七彩音符音乐中心");
		assertEquals("音乐", btn.getText());
		click(p, R.id.g_fenlei, 7);
		TestServer.until(() -> rows(x) == 10);
		assertEquals("所有分类", btn.getText());
	}

	@Test
	public void schoolsFilterPageSearchAndOpen() throws Exception {
		UserInfo.userinfo = null;
		HomeActivity a = home();
		tab(a, 1);
		View p = a.adapter.xuexiaoView.initView();
		int n = R.id.tv_xuexiao_kecheng;
		more(p, 12);
		refresh(p);
		p.findViewById(R.id.btn_fenlei).performClick();
		click(p, R.id.listview_fenlei1, 1);
		click(p, R.id.listview_fenlei2, 2);
		expect(p, n, ORG2);
		p.findViewById(R.id.btn_fenlei).performClick();
		click(p, R.id.listview_fenlei2, 0);
		expect(p, n, ORG1, ORG2);
		filter(p, R.id.btn_age, 2);
		expect(p, n, ORG1);
		filter(p, R.id.btn_age, 0);
		filter(p, R.id.btn_quyu, 5);
		expect(p, n, ORG2);
		click(p, R.id.listview, 1);
		assertEquals("2", started(a, JigouActivity.class).getStringExtra("id"));
		search(a, p, SearchJigouResultActivity.class);
	}

	@Test
	public void nearbyUsesHomesPositionElseAsksForSettings() throws Exception {
		LocationUtils.latitude = LocationUtils.longitude = 0;
		HomeActivity a = home();
		View p = a.adapter.xuexiaoView.initView(), j = a.adapter.jingxuanView.initView();
		int n = R.id.tv_xuexiao_kecheng;
		p.findViewById(R.id.btn_fenlei).performClick();
		click(p, R.id.listview_fenlei1, 3);
		click(p, R.id.listview_fenlei2, 0);
		expect(p, n, SWAN, STREET);
		filter(p, R.id.btn_quyu, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
		filter(p, R.id.btn_quyu, 3);
		expect(p, n, SWAN);
		// 9.6 km to the street dance studio, 11.4 km to the ballet school (nearer in raw degrees)
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.81);
		here.setLongitude(116.38);
		shadowOf(a.getSystemService(LocationManager.class)).simulateLocation(here);
		filter(p, R.id.btn_quyu, 1);
		expect(p, n, STREET, SWAN);
		click(j, R.id.g_fenlei, 2);
		expect(p, n, SWAN, STREET);
	}

	@Test
	public void coursesFilterPageSearchAndOpen() throws Exception {
		HomeActivity a = home();
		tab(a, 2);
		View p = a.adapter.kechengView.initView();
		int n = R.id.tv_kecheng_kecheng;
		more(p, 21);
		refresh(p);
		more(p, 21);
		p.findViewById(R.id.btn_fenlei).performClick();
		click(p, R.id.listview_fenlei1, 1);
		click(p, R.id.listview_fenlei2, 1);
		expect(p, n, "素描入门班", "素描提高班");
		filter(p, R.id.btn_age, 4);
		expect(p, n, "素描提高班");
		filter(p, R.id.btn_age, 0);
		filter(p, R.id.btn_quyu, 1);
		expect(p, n, "素描入门班");
		click(p, R.id.listview, 1);
		Intent i = started(a, ProductActivity.class);
		assertEquals("2", i.getStringExtra("id"));
		assertEquals("1", i.getStringExtra("cid"));
		search(a, p, SearchKechengResultActivity.class);
	}

	@Test
	public void activitiesFilterPageSearchAndOpen() throws Exception {
		UserInfo.userinfo = null;
		HomeActivity a = home();
		tab(a, 3);
		View p = a.adapter.huodongView.initView();
		int n = R.id.tv_kecheng;
		more(p, 12);
		refresh(p);
		filter(p, R.id.btn_fenlei, 1);
		expect(p, n, "少儿写生比赛", "街舞齐舞大赛", "少儿围棋段位赛");
		filter(p, R.id.btn_age, 5);
		expect(p, n, "街舞齐舞大赛", "少儿围棋段位赛");
		filter(p, R.id.btn_quyu, 5);
		expect(p, n, "街舞齐舞大赛");
		click(p, R.id.listview, 1);
		Intent i = started(a, HuodongXiangxiActivity.class);
		assertEquals("6", i.getStringExtra("id"));
		assertEquals("5", i.getStringExtra("cid"));
		search(a, p, SearchHuodongResultActivity.class);
	}

	static Set<Thread> timers() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).collect(Collectors.toSet());
	}

	@Test
	public void bannerTimerEndsWithHome() throws Exception {
		Set<Thread> before = timers();
		ActivityController<HomeActivity> c = homeShown();
		ViewPager banner = c.get().adapter.jingxuanView.initView().findViewById(R.id.ad_pager);
		TestServer.until(() -> banner.getCurrentItem() == 1);
		Set<Thread> mine = timers();
		mine.removeAll(before);
		assertEquals(1, mine.size());
		c.pause().stop().destroy();
		TestServer.until(() -> mine.stream().noneMatch(Thread::isAlive));
	}

	@Test
	public void failedFirstLoadsHideTheLoadingLayer() {
		TestServer.start();
		TestServer.whileBroken("/ch/hot_org", null, () -> TestServer.whileBroken("/ch/org_condition", null, () -> {
			try {
				HomeActivity a = home();
				View j = a.adapter.jingxuanView.initView(), x = a.adapter.xuexiaoView.initView();
				TestServer.until(() -> j.findViewById(R.id.l_loading).getVisibility() == View.GONE
						&& x.findViewById(R.id.l_loading).getVisibility() == View.GONE);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}));
	}

	@Test
	public void anErrorPageOnReloadEmptiesTheListItShows() throws Exception {
		HomeActivity a = home();
		String[] routes = {"/ch/org_condition", "/ch/product_condition", "/ch/activity"};
		View[] pages = {a.adapter.xuexiaoView.initView(), a.adapter.kechengView.initView(), a.adapter.huodongView.initView()};
		for (int i = 0; i < 3; i++) {
			tab(a, i + 1);
			View p = pages[i];
			AbsListView l = p.findViewById(R.id.listview);
			TestServer.until(() -> rows(p) == 10);
			TestServer.whileBroken(routes[i], "<html>error</html>", () -> {
				filter(p, R.id.btn_quyu, 0);
				TestServer.until(() -> rows(p) == 0);
			});
			assertEquals(l.getAdapter().getCount(), l.getCount());
		}
	}

	@Test
	public void aCourseWithoutScoresShows() throws Exception {
		HomeActivity a = home();
		tab(a, 2);
		View p = a.adapter.kechengView.initView();
		TestServer.until(() -> rows(p) == 10);
		String course = "[{pid:1,id:1,p_name:新课,name:新校,p_des:'',age_s:3,age_e:6,price:0,dis_price:0,is_disprice:0,num_score_avg:'',logo_url:''}]";
		TestServer.whileBroken("/ch/product_condition", course, () -> {
			Screens.drag(p.findViewById(R.id.listview), 20, 350);
			expect(p, R.id.tv_kecheng_kecheng, "新课");
		});
	}

	@Test
	public void activityLogosShow() throws Exception {
		HomeActivity a = home();
		tab(a, 3);
		AbsListView l = a.adapter.huodongView.initView().findViewById(R.id.listview);
		TestServer.until(() -> l.getChildCount() > 1);
		ImageView logo = l.getChildAt(1).findViewById(R.id.iv_logo);
		TestServer.until(() -> shadowOf(logo.getDrawable()).getCreatedFromResId() != R.drawable.ic_fenlei1);
	}

	@Test
	public void signUpTappedTwiceIsSentOnce() throws Exception {
		TestServer.start();
		UserInfo.saveUserInfo(RuntimeEnvironment.getApplication(), Backend.find("user", "id", "1"));
		int had = Backend.list("join_activity").length();
		Intent form = new Intent().putExtra("activity_id", "2").putExtra("cid", "1");
		YuyueHuodongActivity y = Robolectric.buildActivity(YuyueHuodongActivity.class, form).setup().get();
		((TextView) y.findViewById(R.id.et_c_name)).setText("小明");
		((TextView) y.findViewById(R.id.et_phone)).setText("13800000000");
		((TextView) y.findViewById(R.id.et_p_name)).setText("王丽");
		View submit = Screens.byText(y.getWindow().getDecorView(), "提交报名");
		submit.performClick();
		submit.performClick();
		TestServer.until(y::isFinishing);
		Thread.sleep(500);
		shadowOf(getMainLooper()).idle();
		assertEquals(had + 1, Backend.list("join_activity").length());
	}
}
