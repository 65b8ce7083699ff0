/*
 * Exercises the personal centre (PersonInfoActivity) and what it opens: profile and child editing,
 * avatar upload, password change, cache clearing, version check, about page and logout. Before
 * each test, a new user is made through PersonTestSupport, Common.PATH points at a fresh temporary
 * folder, FileUtils.initFile runs, and a new centre is built. Confirmation dialogs go through
 * confirm(), and results are checked through toasts, the Backend store, UserInfo's static user, or
 * a new login.
 */
package com.zq.person;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zq.Screens;
import com.zq.TestServer;
import com.zq.about.AboutActivity;
import com.zq.home.HomeActivity;
import com.zq.home.login.LoginActivity;
import com.zq.kplan.R;
import com.zq.task.HttpRequest;
import com.zq.user.UserInfo;
import com.zq.util.Common;
import com.zq.util.FileUtils;
import com.zq.util.Url;

import backend.Backend;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.Period;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PersonInfoActivityTest {
	/**
	 * The new user's JSON, kept for comparing names, account, mobile and avatar later.
	 */
	JSONObject u;
	PersonInfoActivity a;

	@Before
	public void centre() throws Exception {
		u = PersonTestSupport.newUser();
		// The trailing slash is needed because paths are built by appending, as in Common.PATH +
		// "cache/x".
		Common.PATH = Files.createTempDirectory("kplan") + "/";
		FileUtils.initFile();
		a = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
	}

	static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling after the button lets the work it posted run before the caller checks its
		// effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	@Test
	public void homeOpensCentreWithNameAccountAvatarAndUnreadCounts() throws Exception {
		// One answered question for this user raises the unread total to 3, shown as 2 system and
		// 1 consultation, and is removed at the end.
		Backend.list("question").put(new JSONObject().put("id", "p" + u.getString("id")).put("cid", "2")
				.put("user_id", u.getString("id")).put("content", "问").put("answer", "答").put("date", "2026-12-10"));
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		TestServer.until(() -> Common.unread_total == 3);
		PersonInfoActivity c = PersonTestSupport.open(home, "我的");
		assertEquals(u.getString("nick"), text(c.findViewById(R.id.tv_name)));
		// tv_age shows the account, not an age.
		assertEquals(u.getString("account"), text(c.findViewById(R.id.tv_age)));
		assertEquals(View.VISIBLE, c.findViewById(R.id.tv_xitong_count).getVisibility());
		assertEquals("2", text(c.findViewById(R.id.tv_xitong_count)));
		assertEquals("1", text(c.findViewById(R.id.tv_zixun_count)));
		ImageView logo = c.findViewById(R.id.iv_logo);
		// The avatar is downloaded, so the wait ends when a bitmap drawable replaces the
		// placeholder.
		TestServer.until(() -> logo.getDrawable() instanceof BitmapDrawable);
		PersonTestSupport.drop("question", u.getString("id"));
	}

	@Test
	public void avatarFromGalleryIsCroppedUploadedAndNextLoginHasIt() throws Exception {
		a.findViewById(R.id.iv_logo).performClick();
		// Item 1 of the avatar dialog picks from the gallery with ACTION_GET_CONTENT.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent gallery = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = shadowOf(a).getNextStartedActivity();
		// The picked content URI is passed straight to the crop action.
		assertEquals("com.android.camera.action.CROP content://media/1", crop.getAction() + " " + crop.getData());
		Bitmap photo = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		// The crop returns its bitmap in the "data" extra, which is shown at full 300 px width.
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		assertEquals(300, ((BitmapDrawable) ((ImageView) a.findViewById(R.id.iv_logo)).getDrawable()).getBitmap().getWidth());
		confirm();
		TestServer.until(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		// A new login returns a different user_head, and the image at that address is the 300 px
		// upload.
		String head = PersonTestSupport.login(u.getString("account"), "123456").getString("user_head");
		assertNotEquals(u.getString("user_head"), head);
		assertEquals(300, BitmapFactory.decodeStream(new URL(head).openStream()).getWidth());
	}

	@Test
	public void profileAccountAndChildAreSavedAndHoldAfterSigningInAgain() throws Exception {
		// The category list has to be loaded before the child's interest checkboxes can be shown.
		Common.type_list = new JSONArray(HttpRequest.sendGetFormMessage(Url.class_type, "utf-8"));
		Screens.tap(a, "个人信息");
		Intent i = shadowOf(a).getNextStartedActivity();
		GerenxinxiActivity g = Robolectric.buildActivity(GerenxinxiActivity.class, i).setup().get();
		// The profile adapter holds two views: the account form and the child form.
		View acc = g.gerenAdapter.zhanghuView.v, kid = g.gerenAdapter.childInfoView.v;
		assertEquals(u.getString("mobile"), text(acc.findViewById(R.id.et_mobile)));
		((EditText) acc.findViewById(R.id.et_nick)).setText("阿丽");
		((EditText) acc.findViewById(R.id.et_mobile)).setText("18912345678");
		acc.findViewById(R.id.rb_man).performClick();
		Screens.byText(acc, "保存").performClick();
		TestServer.until(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));

		assertTrue(kid.<CheckBox>findViewById(R.id.chk_type2).isChecked());
		((EditText) kid.findViewById(R.id.et_name)).setText("小红");
		View girl = kid.findViewById(R.id.rb_woman);
		Drawable unchosen = girl.getBackground().getCurrent();
		girl.performClick();
		// The chosen radio button's background changes drawable, not only its checked state.
		assertNotSame(unchosen, girl.getBackground().getCurrent()); // the choice shows in its background too
		kid.findViewById(R.id.chk_type1).performClick();
		kid.findViewById(R.id.chk_type9).performClick();
		kid.findViewById(R.id.btn_day).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at 0, so 2 means March. The saved date reads "2018-03-9", with
		// the month padded and the day not.
		d.updateDate(2018, 2, 9);
		d.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Cleared so the wait below cannot be met by the first save's toast.
		ShadowToast.reset();
		Screens.byText(kid, "保存").performClick();
		TestServer.until(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));

		g.finish();
		// Delivering the profile screen's result makes the centre reload the user, which the nick
		// then shows.
		shadowOf(a).receiveResult(i, Activity.RESULT_CANCELED, null);
		TestServer.until(() -> UserInfo.userinfo.optString("nick").equals("阿丽"));
		JSONObject me = UserInfo.userinfo;
		assertEquals("18912345678 男 小红 女 2018-03-9 2,9", me.getString("mobile") + " " + me.getString("sex") + " "
				+ me.getString("k_name") + " " + me.getString("k_sex") + " " + me.getString("k_birth_date") + " " + me.getString("k_hope_study"));
		// The stored child age is the count of whole years since the chosen birth date.
		assertEquals(Period.between(LocalDate.of(2018, 3, 9), LocalDate.now()).getYears(), me.getInt("k_age"));
	}

	@Test
	public void profileRefusesEmptyNickOrMobileAndAStaleSignIn() throws Exception {
		Screens.tap(a, "个人信息");
		GerenxinxiActivity g = Robolectric.buildActivity(GerenxinxiActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		View acc = g.gerenAdapter.zhanghuView.v;
		((EditText) acc.findViewById(R.id.et_nick)).setText("");
		Screens.byText(acc, "保存").performClick();
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) acc.findViewById(R.id.et_nick)).setText("新");
		((EditText) acc.findViewById(R.id.et_mobile)).setText("");
		Screens.byText(acc, "保存").performClick();
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) acc.findViewById(R.id.et_mobile)).setText("1");
		// Changing the server-side password makes the save's sign-in stale: the save fails and the
		// nick stays as it was.
		Backend.find("user", "id", u.getString("id")).put("password", "changed elsewhere");
		Screens.byText(acc, "保存").performClick();
		TestServer.until(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(u.getString("nick"), Backend.find("user", "id", u.getString("id")).getString("nick"));
	}

	@Test
	public void passwordChangeRefusesWrongOldShortAndMismatchedThenNewOneLogsIn() throws Exception {
		RePassActivity r = PersonTestSupport.open(a, "修改密码");
		// Each row gives the old password, new password, confirmation and expected toast, in the
		// order the screen checks them. Only the last row succeeds.
		String[][] tries = { { "654321", "abcdef1", "abcdef1", "原密码不正确" }, { "123456", "abc12", "abc12", "密码由6-12位字母数字符号组成" },
				{ "123456", "abcdef1", "abcdef2", "确认密码不正确" }, { "123456", "abcdef1", "abcdef1", "修改成功" } };
		for (String[] t : tries) {
			((EditText) r.findViewById(R.id.et_oldpass)).setText(t[0]);
			((EditText) r.findViewById(R.id.et_newpass)).setText(t[1]);
			((EditText) r.findViewById(R.id.et_confirmpass)).setText(t[2]);
			Screens.tap(r, "完成");
			TestServer.until(() -> t[3].equals(ShadowToast.getTextOfLatestToast()));
		}
		assertTrue(r.isFinishing());
		// After the change the old password gets code -200 and the new one gets 0.
		assertEquals(-200, PersonTestSupport.login(u.getString("account"), "123456").getInt("code"));
		assertEquals(0, PersonTestSupport.login(u.getString("account"), "abcdef1").getInt("code"));
	}

	@Test
	public void clearCacheAfterConfirmation() throws Exception {
		File cached = new File(Common.PATH + "cache/x");
		cached.createNewFile();
		Screens.tap(a, "清除缓存");
		// The file is still there until the dialog is confirmed; afterwards the cache folder
		// remains, but empty of it.
		assertTrue(cached.exists());
		confirm();
		assertFalse(cached.exists());
		assertTrue(new File(Common.PATH + "cache/").isDirectory());
		assertEquals("已清除", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void versionCheckSaysNewest() {
		Screens.tap(a, "检查更新");
		// The toast comes right away, with no server wait.
		assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutPageShowsVersion() throws Exception {
		AboutActivity about = PersonTestSupport.open(a, "关于我们");
		assertEquals("版本 1.0", text(about.findViewById(R.id.tv_version)));
	}

	@Test
	public void logoutAfterConfirmationClearsUserAndHomeEntryLeadsToLogin() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		PersonInfoActivity c = PersonTestSupport.open(home, "我的");
		Screens.tap(c, "退出登录");
		confirm();
		assertTrue(c.isFinishing());
		assertNull(UserInfo.userinfo);
		// Logout finishes with result code 200. Once that reaches home, 我的 opens the login screen
		// because the user is gone.
		assertEquals(200, shadowOf(c).getResultCode());
		shadowOf(home).receiveResult(c.getIntent(), 200, null);
		Screens.tap(home, "我的");
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
