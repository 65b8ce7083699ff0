/*
 * Robolectric tests cover contest registration. The info screen opens the registration form, which
 * takes two photos, looks up a teacher, sets the group from a birth date and submits. The result
 * is checked on the work screen and back on the info screen. Each test first logs in with its own
 * account through HuodongTestSupport.login, which also starts the test server. pick chooses a
 * photo source through the slot's dialog and returns the intent started for a result. born sets a
 * date through the picker and returns the group text it produces.
 */
package com.zq.huodong;

import static com.zq.huodong.HuodongTestSupport.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.zq.Screens;
import com.zq.TestServer;
import com.zq.home.HuodongInfoActivity;
import com.zq.home.HuodongRegActivity;
import com.zq.home.HuodongZuopinActivity;
import com.zq.kplan.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;

import backend.Backend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HuodongContestTest {
	/** Android has the media provider scan a file:// camera output (targetSdk below 30); none here. */
	public static class Media extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Bundle call(String method, String arg, Bundle extras) {
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return b;
		}

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		public String getType(Uri u) {
			return null;
		}

		public Uri insert(Uri u, ContentValues v) {
			return null;
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	static void png(File f, int w, int h) throws Exception {
		try (FileOutputStream out = new FileOutputStream(f)) {
			// Writes a blank ARGB bitmap as a quality-100 PNG. Only its size matters: 50×30 gives
			// the 5:3 ratio checked later on the work screen.
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Picks the photo slot's source (0 camera, 1 gallery) and returns the intent started. */
	static Intent pick(Activity a, int slot, int source) {
		a.findViewById(slot).performClick();
		// Clicks item source in the latest alert dialog, which is the list the slot click opened.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source);
		return shadowOf(a).getNextStartedActivityForResult().intent;
	}

	static String born(Activity a, LocalDate d) {
		a.findViewById(R.id.btn_year).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months start at 0, so March (3) is passed as 2.
		dialog.updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the date listener's queued work so tv_team is updated before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		return text(a, R.id.tv_team);
	}

	@Test
	public void registrationUploadsBothPhotosAndGivesTheWorkItsNumber() throws Exception {
		HuodongTestSupport.login("13910000003");
		Robolectric.setupContentProvider(Media.class, "media");
		Intent start = new Intent(RuntimeEnvironment.getApplication(), HuodongInfoActivity.class).putExtra("id", "1");
		HuodongInfoActivity info = Robolectric.buildActivity(HuodongInfoActivity.class, start).setup().get();
		TestServer.until(() -> text(info, R.id.tv_title).equals("第一届少儿绘画大赛"));
		// Drops every non-digit, so "已有12人参加" gives 12.
		int joined = Integer.parseInt(text(info, R.id.tv_join).replaceAll("\\D", ""));
		info.findViewById(R.id.btn_baoming).performClick();
		Intent form = shadowOf(info).getNextStartedActivity();
		HuodongRegActivity reg = Robolectric.buildActivity(HuodongRegActivity.class, form).setup().get();
		Intent camera = pick(reg, R.id.iv_zuopin, 0);
		// Writes a 50×30 PNG at the path of the camera intent's "output" Uri before the result is
		// delivered, as a camera would.
		png(new File(((Uri) camera.getParcelableExtra("output")).getPath()), 50, 30);
		shadowOf(reg).receiveResult(camera, Activity.RESULT_OK, null);
		// The app names each photo by the second it was taken: a person takes the next one later.
		Thread.sleep(1000);
		File photo = File.createTempFile("kid", ".png");
		png(photo, 40, 40);
		Intent gallery = pick(reg, R.id.iv_baby_zuopin, 1);
		// The gallery result carries the temp file's Uri as its data.
		shadowOf(reg).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		assertNotNull(((ImageView) reg.findViewById(R.id.iv_baby_zuopin)).getDrawable());
		HuodongTestSupport.type(reg, R.id.et_teacher_id, "1004");
		TestServer.until(() -> text(reg, R.id.tv_teacher_name).equals("教师姓名：杨老师"));
		HuodongTestSupport.type(reg, R.id.et_teacher_id, "1099");
		TestServer.until(() -> text(reg, R.id.tv_teacher_name).isEmpty());
		born(reg, LocalDate.now().minusYears(7));
		HuodongTestSupport.type(reg, R.id.et_c_name, "林小画");
		HuodongTestSupport.type(reg, R.id.et_zuopin_name, "小猫");
		Screens.tap(reg, "提交报名");
		// Submitting without a phone number only shows this toast.
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		HuodongTestSupport.type(reg, R.id.et_phone, "13900000003");
		Screens.tap(reg, "提交报名");
		TestServer.until(reg::isFinishing);
		Intent work = shadowOf(reg).getNextStartedActivity();
		String no = work.getStringExtra("draw_no");
		HuodongZuopinActivity z = Robolectric.buildActivity(HuodongZuopinActivity.class, work).setup().get();
		TestServer.until(() -> text(z, R.id.tv_no).equals(no));
		// The age reads 7岁 from the date set seven years back, and the vote count starts at 0.
		assertEquals("林小画 作品名称：小猫 7岁 0", text(z, R.id.tv_name) + " " + text(z, R.id.tv_zuopin_name) + " "
				+ text(z, R.id.tv_age) + " " + text(z, R.id.tv_dangqiantoupiao));
		ImageView art = z.findViewById(R.id.iv_zuopin_a);
		TestServer.until(() -> {
			Bitmap b = ((BitmapDrawable) art.getDrawable()).getBitmap();
			// height*5 == width*3 matches the 50×30 camera photo (150 = 150) but not the 40×40
			// one, so this waits for the first slot's image.
			return b.getHeight() * 5 == b.getWidth() * 3;
		});
		// Handing the form's result back makes the info screen reload. The button changes and the
		// join count goes up by one.
		shadowOf(info).receiveResult(form, Activity.RESULT_CANCELED, null);
		TestServer.until(() -> text(info, R.id.btn_baoming).equals("查看我的作品"));
		assertEquals("已有" + (joined + 1) + "人参加", text(info, R.id.tv_join));
		info.findViewById(R.id.btn_baoming).performClick();
		// The work opened from the info screen carries the same draw_no as the one given at
		// registration.
		assertEquals(no, shadowOf(info).getNextStartedActivity().getStringExtra("draw_no"));
	}

	// A child of 6 or more is in 儿童组.
	@Test
	public void groupFollowsTheChildsAge() throws Exception {
		HuodongTestSupport.login("13910000003");
		HuodongRegActivity reg = Robolectric.setupActivity(HuodongRegActivity.class);
		// Exactly six years back counts as 儿童组. One day or one month later is under six (幼儿组), and
		// one month earlier is 儿童组.
		LocalDate six = LocalDate.now().minusYears(6);
		assertEquals("儿童组", born(reg, six));
		assertEquals("幼儿组", born(reg, six.plusDays(1)));
		assertEquals("儿童组", born(reg, six.minusMonths(1)));
		assertEquals("幼儿组", born(reg, six.plusMonths(1)));
	}

	@Test
	public void infoShowsTheContestItWasOpenedFor() throws Exception {
		HuodongTestSupport.login("13910000003");
		// Contest 1 is copied through a JSON string, given id 2 and a new name, and appended to
		// the backend list.
		Backend.list("contest").put(new JSONObject(Backend.find("contest", "id", "1").toString()).put("id", "2").put("name", "第二届少儿书法大赛"));
		Intent start = new Intent(RuntimeEnvironment.getApplication(), HuodongInfoActivity.class).putExtra("id", "2");
		HuodongInfoActivity info = Robolectric.buildActivity(HuodongInfoActivity.class, start).setup().get();
		// Seeing the second contest's title shows the screen loads the id it was given, not
		// contest 1.
		TestServer.until(() -> text(info, R.id.tv_title).equals("第二届少儿书法大赛"));
	}

	// A failed upload, then a refused registration: each frees the form, and the next submit goes through.
	@Test
	public void failedSubmitCanBeSentAgain() throws Exception {
		HuodongTestSupport.login("13910000007");
		HuodongRegActivity reg = Robolectric.setupActivity(HuodongRegActivity.class);
		File photo = File.createTempFile("art", ".png");
		png(photo, 40, 40);
		// Both photo slots receive the same 40×40 gallery file.
		for (int slot : new int[] { R.id.iv_zuopin, R.id.iv_baby_zuopin })
			shadowOf(reg).receiveResult(pick(reg, slot, 1), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		born(reg, LocalDate.now().minusYears(4));
		HuodongTestSupport.type(reg, R.id.et_c_name, "林小字");
		HuodongTestSupport.type(reg, R.id.et_phone, "13900000007");
		// l_layout is the view whose visibility the loop waits on. Becoming GONE after a failed
		// submit shows the form was released.
		View busy = reg.findViewById(R.id.l_layout);
		// The first pass answers the upload route with null. The second answers registration with
		// {"st":1}.
		for (String[] fail : new String[][] { { "/activities/img_upload", null }, { "/activities/registration", "{\"st\":1}" } })
			TestServer.whileBroken(fail[0], fail[1], () -> {
				Screens.tap(reg, "提交报名");
				TestServer.until(() -> busy.getVisibility() == View.GONE);
			});
		// With both routes answering normally again, the same form's third submit finishes it.
		Screens.tap(reg, "提交报名");
		TestServer.until(reg::isFinishing);
	}
}
