/*
 * Follows the app's start from MainActivity through SplashActivity to the guide (NavActivity) or
 * LoginActivity, and on to HomeActivity. Each test begins by resetting the static user and
 * category list, because those statics outlive a single test in the same JVM. splash() builds the
 * first two screens from each other's started intents, waits for the nine categories and the
 * splash delay, and hands back the intent the splash started. Each test then builds whichever
 * screen that intent names, so the order of screens is checked by class and by the visibility or
 * finishing of views.
 */
package com.zq.kplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zq.Screens;
import com.zq.TestServer;
import com.zq.home.HomeActivity;
import com.zq.home.search.SearchActivity;
import com.zq.login.LoginActivity;
import com.zq.nav.NavActivity;
import com.zq.splash.SplashActivity;
import com.zq.user.UserInfo;
import com.zq.util.Common;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.List;

/** The launch: splash, the guide on the first run, the launch login step, the home screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {
	@Before
	public void fresh() {
		TestServer.start();
		// A user or category list left over from an earlier test would send the splash down a
		// different path.
		UserInfo.userinfo = null;
		Common.type_list = new JSONArray();
	}

	/** Starts the app and lets the splash pass: the screen it opens next. */
	Intent splash() throws Exception {
		// MainActivity only starts the splash. Its started intent is what the splash is built
		// from.
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Activity splash = Robolectric.buildActivity(SplashActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		Screens.show(splash, "1-splash");
		// The splash fetches the course categories; the tests rely on exactly nine coming back.
		TestServer.until(() -> Common.type_list.length() == 9);
		// One second of looper time lets the splash's delayed step run, finish it, and start the
		// next screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}

	/** The start (README): the first run, through the guide and the login step to the home screen. */
	@Test
	public void firstRun() throws Exception {
		Intent next = splash();
		// The categories are also saved on the device, so reading them back gives the same nine.
		assertEquals(9, UserInfo.readFenlei(RuntimeEnvironment.getApplication()).length());
		NavActivity nav = Robolectric.buildActivity(NavActivity.class, next).setup().get();
		ViewPager pages = (ViewPager) nav.findViewById(R.id.viewpager);
		assertEquals(5, pages.getAdapter().getCount());
		Screens.show(nav, "2-guide-1");
		// The enter button is absent from the first guide page; it is checked on the fifth.
		assertEquals(null, Screens.byText(nav.getWindow().getDecorView(), "立即体验"));
		for (int i = 1; i < 5; i++) {
			// Pages are switched without animation, and the looper runs after each so the page's
			// views are laid out.
			pages.setCurrentItem(i, false);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Screens.show(nav, "3-guide-5");
		Screens.tap(nav, "立即体验");
		assertTrue(nav.isFinishing());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(nav).getNextStartedActivity())
				.setup().get();
		Screens.show(login, "4-login");
		// 返回 on the launch login step skips signing in and goes straight to the home screen.
		Screens.tap(login, "返回");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(login).getNextStartedActivity())
				.setup().get();
		assertEquals(4, home.viewPager.getAdapter().getCount());
		// Two seconds of looper time before the screenshot let the home screen's delayed loading
		// and image work run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Screens.show(home, "5-home");

		Screens.tap(home, "分类");
		assertEquals(SearchActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		Screens.tap(home, "我的");
		// With no user signed in, 我的 opens the login screen from the home.login package, a
		// different class from com.zq.login.LoginActivity above.
		assertEquals(com.zq.home.login.LoginActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void nextRunSkipsTheGuide() throws Exception {
		// Marking the app as opened before skips the guide. The splash then opens LoginActivity,
		// which stays open with its phone field shown.
		UserInfo.saveopen(RuntimeEnvironment.getApplication());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, splash()).setup().get();
		assertTrue(!login.isFinishing() && login.findViewById(R.id.et_phone).getVisibility() == View.VISIBLE);
	}

	@Test
	public void savedUserGoesStraightHome() throws Exception {
		UserInfo.saveopen(RuntimeEnvironment.getApplication());
		// A saved user with an id and a password makes the login step close at once and open the
		// home screen.
		UserInfo.saveUserInfo(RuntimeEnvironment.getApplication(), new JSONObject().put("id", "1").put("password", "x"));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, splash()).setup().get();
		assertTrue(login.isFinishing());
		assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	// Opened with extras but no push entry while the app runs: the start goes on as without extras.
	@Test
	public void extrasWithoutPushWhileRunning() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		UserInfo.saveopen(app);
		// A running task whose base activity is HomeActivity makes the app look as if it is
		// already open when the splash starts.
		ActivityManager.RunningTaskInfo home = new ActivityManager.RunningTaskInfo();
		home.baseActivity = new ComponentName(app, HomeActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(home));
		// The extra is not a push entry, so after the splash delay the start goes to LoginActivity
		// as usual.
		Intent start = new Intent(app, SplashActivity.class).putExtra("source", "shortcut");
		Activity splash = Robolectric.buildActivity(SplashActivity.class, start).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}
}
