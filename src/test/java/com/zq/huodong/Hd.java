package com.zq.huodong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zq.TestServer;
import com.zq.task.HttpRequest;
import com.zq.user.UserInfo;
import com.zq.util.FileUtils;
import com.zq.util.JsonUtils;
import com.zq.util.Url;

import backend.Backend;

import java.util.ArrayList;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** Test support for the activities area: a user of its own logged in, taps by label, reads. */
class Hd {
	/** Logs in the user id (password 123456), made in the stand-in's data when new. */
	static JSONObject login(String id) throws Exception {
		TestServer.start();
		FileUtils.initFile();
		if (Backend.find("user", "id", id) == null) {
			Backend.list("user").put(new JSONObject().put("id", id).put("account", id).put("password", Backend.md5("123456")));
		}
		JSONObject u = new JSONObject(HttpRequest.sendPostFormMessage(JsonUtils.loginJson(id, Backend.md5("123456")), Url.login, "utf-8"));
		UserInfo.userinfo = u;
		UserInfo.saveUserInfo(RuntimeEnvironment.getApplication(), u);
		return u;
	}

	/** The views of the screen that show the text. */
	static ArrayList<View> showing(Activity a, String text) {
		ArrayList<View> found = new ArrayList<>();
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found;
	}

	/** Taps the view that shows the label. */
	static void tap(Activity a, String label) {
		showing(a, label).get(0).performClick();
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
		return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}
}
