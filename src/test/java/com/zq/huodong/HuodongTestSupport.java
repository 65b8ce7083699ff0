package com.zq.huodong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.zq.TestServer;
import com.zq.task.HttpRequest;
import com.zq.user.UserInfo;
import com.zq.util.FileUtils;
import com.zq.util.JsonUtils;
import com.zq.util.MD5Utils;
import com.zq.util.Url;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** Test support for the activities area: an account of its own logged in; reading and typing. */
class HuodongTestSupport {
	/** Registers the account (password 123456) when new, and logs it in. */
	static JSONObject login(String account) throws Exception {
		// The server is started here so each test class can log in without its own setup.
		TestServer.start();
		FileUtils.initFile();
		// The answer is ignored, so an account that already exists simply stays.
		HttpRequest.sendPostFormMessage(JsonUtils.RegJson(account, "123456", "活动"), Url.user_reg, "utf-8");
		// Registration takes the plain password, while login takes its MD5.
		JSONObject u = new JSONObject(HttpRequest.sendPostFormMessage(JsonUtils.loginJson(account, MD5Utils.MD5("123456")), Url.login, "utf-8"));
		// Set in memory and in storage, since screens may read either.
		UserInfo.userinfo = u;
		UserInfo.saveUserInfo(RuntimeEnvironment.getApplication(), u);
		return u;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** The text the share chooser that the activity just started would share. */
	static String shared(Activity a) {
		Intent chooser = shadowOf(a).getNextStartedActivity();
		// The chooser carries the real share intent inside EXTRA_INTENT.
		return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}
}
