/*
 * Walks the login, registration and password-recovery screens by tapping views by their visible
 * text and reading the toasts they show. Each next screen is built from the intent its parent
 * started. The parent gets its result back through Robolectric's shadows, so a chain of screens
 * can close from the innermost outward. SMS codes are read straight from the Backend store, and
 * requests go to the test server started once for the class. A finished registration or login is
 * checked through UserInfo's static user and its saved copy.
 */
package com.zq.login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import static android.os.Looper.getMainLooper;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.zq.TestServer;
import com.zq.home.login.FindPassNewActivity;
import com.zq.home.login.FindPassPhoneActivity;
import com.zq.home.login.FindPassYanzhengActivity;
import com.zq.home.login.LoginActivity;
import com.zq.kplan.R;
import com.zq.reg.*;
import com.zq.task.HttpRequest;
import com.zq.user.UserInfo;
import com.zq.util.JsonUtils;
import com.zq.util.Url;

import backend.Backend;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@BeforeClass
	public static void start() {
		TestServer.start();
	}

	/** Taps the view showing the text that carries an onClick. */
	static void click(Activity a, String text) {
		// A label and a button can show the same text. The first match that has a click listener
		// is the one tapped, and the test fails with the text when none has.
		ArrayList<View> found = new ArrayList<>();
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) {
			if (v.hasOnClickListeners()) {
				v.performClick();
				return;
			}
		}
		fail(text);
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The screen a opened, started as a opened it. */
	static <T extends Activity> T next(Activity a, Class<T> cls) {
		// Consumes the parent's next started intent, so a second call sees the screen started
		// after that one.
		return Robolectric.buildActivity(cls, shadowOf(a).getNextStartedActivity()).setup().get();
	}

	/** The closed screen's result, handed back to the screen that opened it. */
	static void back(Activity parent, Activity child) {
		assertTrue(child.isFinishing());
		// The child's own intent is passed as the request, which lets the shadow find the matching
		// pending startActivityForResult and call the parent's onActivityResult.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** The code the phone last got by SMS. */
	static String sms(String phone) {
		try {
			// Any failure, including no code stored yet for the phone, gives "none", which the
			// screen refuses, so enterCode keeps retrying.
			return Backend.find("sms_code", "mob", phone).getString("code");
		} catch (Exception e) {
			return "none";
		}
	}

	/** Types the SMS code once it has come and opens the next screen; a wrong code is refused. */
	static <T extends Activity> T enterCode(Activity a, String phone, Class<T> cls) {
		// The code is sent after the screen opens, so typing and tapping repeat until a next
		// screen has been started.
		TestServer.until(() -> {
			type(a, R.id.et_yanzheng, sms(phone));
			click(a, "下一步");
			return shadowOf(a).peekNextStartedActivity() != null;
		});
		// The right screen's intent is kept before the wrong-code check, because that check must
		// see no new start.
		Intent right = shadowOf(a).getNextStartedActivity();
		ShadowToast.reset();
		// Appending a digit always makes a wrong code: a code of 4821 becomes 48210.
		type(a, R.id.et_yanzheng, sms(phone) + "0");
		click(a, "下一步");
		assertEquals("验证码错误", toast());
		assertNull(shadowOf(a).peekNextStartedActivity());
		return Robolectric.buildActivity(cls, right).setup().get();
	}

	@Test
	public void logIn() throws Exception {
		// The checks follow the screen's order: empty account, empty password, unknown account,
		// wrong password, then the seeded account with its right password.
		LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
		click(a, "登录");
		assertEquals("请输入帐号", toast());
		type(a, R.id.et_phone, "15606060600");
		click(a, "登录");
		assertEquals("请输入密码", toast());
		type(a, R.id.et_pass, "123456");
		click(a, "登录");
		TestServer.until(() -> "帐号不存在".equals(toast()));
		type(a, R.id.et_phone, "13800000000");
		type(a, R.id.et_pass, "1234567");
		click(a, "登录");
		TestServer.until(() -> "密码错误".equals(toast()));
		assertFalse(a.isFinishing());
		type(a, R.id.et_pass, "123456");
		click(a, "登录");
		TestServer.until(a::isFinishing);
		assertEquals("小明妈妈", UserInfo.userinfo.getString("nick"));
		// A successful login stores the user in memory and saves it; the saved copy must read back
		// the same.
		assertEquals(UserInfo.userinfo.toString(), UserInfo.readUserInfo(a).toString());
	}

	@Test
	public void register() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		click(login, "快速注册");
		RegPhoneActivity p = next(login, RegPhoneActivity.class);
		// A ten-digit number shows the v_tishi warning after the delayed check; 重新输入 hides it
		// again.
		type(p, R.id.et_phone, "1560606060");
		click(p, "下一步");
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, p.findViewById(R.id.v_tishi).getVisibility());
		click(p, "重新输入");
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, p.findViewById(R.id.v_tishi).getVisibility());
		type(p, R.id.et_phone, "15606060601");
		click(p, "下一步");
		// An eleven-digit number is refused until the terms checkbox is ticked.
		assertEquals("请同意条款后继续下一步！", toast());
		click(p, "服务条款");
		RegFalvActivity terms = next(p, RegFalvActivity.class);
		// The terms screen loads Url.tiaokuan_url in its WebView.
		assertEquals(Url.tiaokuan_url, shadowOf((WebView) terms.findViewById(R.id.webview)).getLastLoadedUrl());
		p.findViewById(R.id.chk_agree).performClick();
		// The seeded number is refused as already registered before a fresh number is accepted.
		type(p, R.id.et_phone, "13800000000");
		click(p, "下一步");
		TestServer.until(() -> "该手机号已注册".equals(toast()));
		type(p, R.id.et_phone, "15606060601");
		click(p, "下一步");
		TestServer.until(() -> shadowOf(p).peekNextStartedActivity() != null);
		RegYanzhengActivity y = next(p, RegYanzhengActivity.class);
		RegPwActivity w = enterCode(y, "15606060601", RegPwActivity.class);
		click(w, "下一步");
		assertEquals("请输入密码", toast());
		// Five and thirteen characters fall just outside the allowed 6 to 12.
		for (String pw : new String[] { "12345", "1234567890123" }) {
			type(w, R.id.et_pw, pw);
			click(w, "下一步");
			assertEquals("密码长度在6-12字符之间", toast());
		}
		// A valid password moves to the nickname screen with no network wait.
		type(w, R.id.et_pw, "abc123");
		click(w, "下一步");
		RegNickActivity n = next(w, RegNickActivity.class);
		click(n, "完成");
		assertEquals("请填写昵称", toast());
		type(n, R.id.et_nick, "小红");
		click(n, "完成");
		TestServer.until(() -> shadowOf(n).peekNextStartedActivity() != null);
		assertEquals("注册成功", toast());
		RegFinishActivity f = next(n, RegFinishActivity.class);
		click(f, "开始体验");
		TestServer.until(f::isFinishing);
		assertEquals("15606060601", UserInfo.userinfo.getString("account"));
		assertEquals("小红", UserInfo.userinfo.getString("nick"));
		// The result is handed back up the chain, innermost first. Each parent is expected to
		// finish in turn, so the login screen closes at the end.
		back(n, f);
		back(w, n);
		back(y, w);
		back(p, y);
		back(login, p);
		assertTrue(login.isFinishing());
	}

	@Test
	public void recoverPassword() throws Exception {
		// Registers the account through the API beforehand, with a known old password.
		HttpRequest.sendPostFormMessage(JsonUtils.RegJson("15606060602", "oldpass", "小刚"), Url.user_reg, "utf-8");
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		click(login, "忘记密码");
		FindPassPhoneActivity p = next(login, FindPassPhoneActivity.class);
		// A number starting with 2 shows the warning at once, with no looper idle.
		type(p, R.id.et_phone, "25606060602");
		click(p, "下一步");
		assertEquals(View.VISIBLE, p.findViewById(R.id.v_tishi).getVisibility());
		click(p, "重新输入");
		assertEquals(View.GONE, p.findViewById(R.id.v_tishi).getVisibility());
		type(p, R.id.et_phone, "15606060602");
		click(p, "下一步");
		FindPassYanzhengActivity y = next(p, FindPassYanzhengActivity.class);
		FindPassNewActivity n = enterCode(y, "15606060602", FindPassNewActivity.class);
		// Five characters are refused as a bad format; 7-character newpass is accepted.
		type(n, R.id.et_newpass, "12345");
		click(n, "完成");
		assertEquals("密码格式有误", toast());
		type(n, R.id.et_newpass, "newpass");
		click(n, "完成");
		TestServer.until(n::isFinishing);
		assertEquals("修改成功", toast());
		back(y, n);
		back(p, y);
		back(login, p);
		// After the recovery chain closes, the login screen already holds the recovered phone
		// number, so only the new password is typed.
		assertEquals("15606060602", ((EditText) login.findViewById(R.id.et_phone)).getText().toString());
		type(login, R.id.et_pass, "newpass");
		click(login, "登录");
		TestServer.until(login::isFinishing);
		assertEquals("小刚", UserInfo.userinfo.getString("nick"));
	}
}
