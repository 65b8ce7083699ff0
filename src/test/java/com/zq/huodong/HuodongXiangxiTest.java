/*
 * Robolectric tests cover the activity detail screen. They check its details, banner, follow
 * toggle, share text and organiser link. They also check sign-up through YuyueHuodongActivity,
 * which stores a join record and lists it under 我的活动, plus refusal when the saved password is
 * wrong and the loading view on a failed detail request. open waits until the title field has
 * text. focus reads which drawable resource the follow icon came from, so tests compare it with
 * ic_shoucang3 and ic_shoucang4.
 */
package com.zq.huodong;

import static com.zq.huodong.HuodongTestSupport.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Spinner;

import com.zq.Screens;
import com.zq.TestServer;
import com.zq.home.huodong.YuyueHuodongActivity;
import com.zq.kplan.R;
import com.zq.org.JigouActivity;
import com.zq.person.WodehuodongActivity;
import com.zq.user.UserInfo;

import backend.Backend;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HuodongXiangxiTest {
	static HuodongXiangxiActivity open(String id) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), HuodongXiangxiActivity.class).putExtra("id", id);
		HuodongXiangxiActivity a = Robolectric.buildActivity(HuodongXiangxiActivity.class, i).setup().get();
		// A non-empty title means the detail response has been applied.
		TestServer.until(() -> text(a, R.id.tv_huodong).length() > 0);
		return a;
	}

	static int focus(HuodongXiangxiActivity a) {
		return shadowOf(((ImageView) a.findViewById(R.id.iv_focus)).getDrawable()).getCreatedFromResId();
	}

	// Opened as 我的活动 opens it, with no "cid".
	@Test
	public void pageShowsDetailsFollowsSharesAndOpensOrganiser() throws Exception {
		HuodongTestSupport.login("13910000001");
		HuodongXiangxiActivity a = open("5");
		assertEquals("天鹅芭蕾舞蹈学校", text(a, R.id.tv_xuexiao));
		assertEquals("展览", text(a, R.id.tv_type));
		assertEquals("2027-01-20 至 2027-01-20", text(a, R.id.tv_shijian));
		assertTrue(shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains("芭蕾汇报演出"));
		ImageView banner = a.findViewById(R.id.iv_xuanchuan);
		// The wait ends only when the banner holds a bitmap 160 pixels wide, which comes from the
		// loaded image.
		TestServer.until(() -> ((BitmapDrawable) banner.getDrawable()).getBitmap().getWidth() == 160);
		assertEquals(R.drawable.ic_shoucang4, focus(a));
		a.findViewById(R.id.iv_focus).performClick();
		TestServer.until(() -> focus(a) == R.drawable.ic_shoucang3);
		// A freshly opened screen shows the same icon after each tap, so the follow state outlives
		// the screen instance.
		assertEquals(R.drawable.ic_shoucang3, focus(open("5")));
		a.findViewById(R.id.iv_focus).performClick();
		TestServer.until(() -> focus(a) == R.drawable.ic_shoucang4);
		assertEquals(R.drawable.ic_shoucang4, focus(open("5")));
		Screens.tap(a, "分享");
		String first = HuodongTestSupport.shared(a);
		Screens.tap(a, "分享");
		// Two taps must share identical text.
		assertEquals(first, HuodongTestSupport.shared(a));
		assertTrue(first.startsWith("天鹅芭蕾舞蹈学校举办的这个活动挺有意思的，可能适合你的孩子，快来看看吧！ http"));
		Screens.tap(a, "主办机构 >");
		Intent org = shadowOf(a).getNextStartedActivity();
		assertEquals(JigouActivity.class.getName(), org.getComponent().getClassName());
		assertEquals("4", org.getStringExtra("id"));
	}

	@Test
	public void signUpRefusesEmptyFieldThenIsStoredAndListed() throws Exception {
		String id = HuodongTestSupport.login("13910000002").getString("id");
		HuodongXiangxiActivity a = open("9");
		// Keeps only the digits of the join count shown on the page.
		int joins = Integer.parseInt(text(a, R.id.tv_renshu).replaceAll("\\D", ""));
		a.findViewById(R.id.btn_baoming).performClick();
		Intent form = shadowOf(a).getNextStartedActivity();
		// Activity 9 passes cid 8 to the sign-up form.
		assertEquals("8", form.getStringExtra("cid"));
		YuyueHuodongActivity y = Robolectric.buildActivity(YuyueHuodongActivity.class, form).setup().get();
		HuodongTestSupport.type(y, R.id.et_c_name, "小雨");
		HuodongTestSupport.type(y, R.id.et_phone, "13900000002");
		Screens.tap(y, "提交报名");
		// With the parent name empty, submitting only shows this toast.
		assertEquals("请输入家长姓名", ShadowToast.getTextOfLatestToast());
		HuodongTestSupport.type(y, R.id.et_p_name, "王丽");
		View girl = y.findViewById(R.id.rb_woman);
		Drawable unchosen = girl.getBackground().getCurrent();
		girl.performClick();
		assertNotSame(unchosen, girl.getBackground().getCurrent()); // the choice shows in its background too
		((Spinner) y.findViewById(R.id.sp_age)).setSelection(5);
		Screens.tap(y, "提交报名");
		TestServer.until(y::isFinishing);
		assertEquals(200, shadowOf(y).getResultCode());
		JSONObject stored = Backend.find("join_activity", "user_id", id);
		assertEquals("9 小雨 5 1 王丽 13900000002", stored.getString("activity_id") + " " + stored.getString("kids_name") + " "
				+ stored.getString("kids_age") + " " + stored.getString("kids_sex") + " " + stored.getString("parent_name") + " "
				+ stored.getString("parent_phone"));
		// Delivering result code 200 to the detail screen makes it show 已参加 and add one to the
		// count.
		shadowOf(a).receiveResult(form, 200, null);
		TestServer.until(() -> text(a, R.id.btn_baoming).equals("已参加"));
		assertEquals("已有" + (joins + 1) + "人参加", text(a, R.id.tv_renshu));
		WodehuodongActivity w = Robolectric.buildActivity(WodehuodongActivity.class).setup().get();
		TestServer.until(() -> Screens.text(w).contains("亲子水中嘉年华"));
	}

	@Test
	public void wrongCredentialsAreRefused() throws Exception {
		// Overwrites the password field with "0" and saves it, so later requests carry credentials
		// the server refuses.
		JSONObject u = HuodongTestSupport.login("13910000004").put("password", "0");
		UserInfo.saveUserInfo(RuntimeEnvironment.getApplication(), u);
		HuodongXiangxiActivity a = open("2");
		a.findViewById(R.id.iv_focus).performClick();
		Intent form = new Intent().putExtra("activity_id", "2").putExtra("cid", "1");
		YuyueHuodongActivity y = Robolectric.buildActivity(YuyueHuodongActivity.class, form.setClass(a, YuyueHuodongActivity.class)).setup().get();
		HuodongTestSupport.type(y, R.id.et_c_name, "小雨");
		HuodongTestSupport.type(y, R.id.et_phone, "13900000004");
		HuodongTestSupport.type(y, R.id.et_p_name, "王丽");
		Screens.tap(y, "提交报名");
		TestServer.until(() -> "报名失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.ic_shoucang4, focus(a));
		assertEquals(R.drawable.ic_shoucang4, focus(open("2")));
	}

	@Test
	public void failedDetailEndsTheLoading() throws Exception {
		TestServer.start();
		TestServer.whileBroken("/org/activity_detail", null, () -> {
			Intent i = new Intent(RuntimeEnvironment.getApplication(), HuodongXiangxiActivity.class).putExtra("id", "5");
			// With the detail route answering null, the l_loading view is handed to
			// TestServer.gone.
			TestServer.gone(Robolectric.buildActivity(HuodongXiangxiActivity.class, i).setup().get().findViewById(R.id.l_loading));
		});
	}
}
