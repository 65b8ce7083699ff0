package com.zq.person;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zq.Screens;
import com.zq.TestServer;
import com.zq.task.HttpRequest;
import com.zq.user.UserInfo;
import com.zq.util.JsonUtils;
import com.zq.util.MD5Utils;
import com.zq.util.Url;

import backend.Backend;


import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

/** Test support for the personal centre: a user of one's own, opening a screen, a person's drag. */
class PersonTestSupport {
	/**
	 * Counts the users made in this run. It gives user n the id 9100+n and account
	 * "1390000"+(1000+n); for n = 1 that is 13900001001.
	 */
	static int userCount;

	/** A new user, a copy of the seed user with its own id, account and mobile, logged in. */
	static JSONObject newUser() throws Exception {
		TestServer.start();
		userCount++;
		// The seed user is copied through toString, so the puts leave the seed record unchanged.
		JSONObject u = new JSONObject(Backend.find("user", "id", "1").toString()).put("id", "" + (9100 + userCount))
				.put("account", "1390000" + (1000 + userCount)).put("mobile", "1860000" + (1000 + userCount))
				.put("password", MD5Utils.MD5("123456"));
		// A separate copy is stored, so later changes to the returned object do not reach the
		// stored record.
		Backend.list("user").put(new JSONObject(u.toString()));
		login(u.getString("account"), "123456");
		return u;
	}

	/** Takes the user's records out of a shared list again, so others' counts stay as seeded. */
	static void drop(String list, String uid) throws Exception {
		JSONArray rows = Backend.list(list);
		// Walks backwards, so removing a row does not shift rows still to be checked.
		for (int i = rows.length() - 1; i >= 0; i--) {
			// A row without user_id reads as "" and is kept. A null uid matches nothing, so
			// nothing is removed.
			if (rows.getJSONObject(i).optString("user_id").equals(uid)) {
				rows.remove(i);
			}
		}
	}

	/** The login reply; on success it becomes the app's user, as the login form does. */
	static JSONObject login(String account, String password) throws Exception {
		JSONObject r = new JSONObject(HttpRequest.sendPostFormMessage(JsonUtils.loginJson(account, MD5Utils.MD5(password)), Url.login, "utf-8"));
		// Code 0 is success. On a refusal the app's current user stays as it was.
		if (r.getInt("code") == 0) {
			UserInfo.userinfo = r;
		}
		return r;
	}

	/** Taps the text and starts the screen it asks for, with the intent it gave. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Activity from, String text) throws Exception {
		Screens.tap(from, text);
		Intent i = shadowOf(from).getNextStartedActivity();
		// The started class gets the same intent, so its extras reach the new screen. The caller's
		// T must match that class.
		return Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup().get();
	}
}
