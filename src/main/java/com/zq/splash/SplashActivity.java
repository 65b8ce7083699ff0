/*
 * Shows a splash screen, warns with a toast when no network is available, loads the saved profile
 * into UserInfo.userinfo and starts TypeTask to fetch the category list in the background. If the
 * launching intent carries a "push" extra and CommonUtils.isRunningForeground returns true,
 * openPush parses that JSON and opens the matching screen at once. Otherwise a one-second delayed
 * runnable goes to NavActivity on first launch, or to LoginActivity, passing the push value on
 * when extras exist. Analytics page timing for "logo" starts in onResume and ends in onPause.
 */
package com.zq.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.umeng.analytics.MobclickAgent;
import com.zq.huodong.HuodongXiangxiActivity;
import com.zq.kplan.R;
import com.zq.login.LoginActivity;
import com.zq.nav.NavActivity;
import com.zq.org.JigouActivity;
import com.zq.person.xitong.XitongActivity;
import com.zq.person.zixun.ZixunActivity;
import com.zq.product.ProductActivity;
import com.zq.task.HttpRequest;
import com.zq.user.UserInfo;
import com.zq.util.Common;
import com.zq.util.CommonUtils;
import com.zq.util.ToastUtils;
import com.zq.util.Url;

import java.net.SocketTimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {

	Context context;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		context = this;
		// The network check only warns, so startup goes on and the delayed routing still runs when
		// offline.
		if (!CommonUtils.is_Network_Available(context)) {
			ToastUtils.ShowToast(context, "无法连接到网络，请检查网络设置");
		}

		startMainAvtivity();

	}

	private void startMainAvtivity() {
		// The profile is read before routing. When no profile was saved, parsing fails inside
		// readUserInfo and this field becomes null.
		UserInfo.userinfo = UserInfo.readUserInfo(context);
		// TypeTask does not hold up navigation, so the next screen can open before
		// Common.type_list has been replaced.
		new TypeTask().execute();
		if (getIntent().getStringExtra("push") != null && CommonUtils.isRunningForeground(context)) {
			openPush(context, getIntent().getExtras().getString("push"));

			finish();
		} else {
			// The first-open check is tested before the extras, so a push that arrives on a fresh
			// install still leads to NavActivity and is not passed on.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (UserInfo.isfirstopen(context)) {
						intent = new Intent(context, NavActivity.class);
						startActivity(intent);
						finish();
					} else if (getIntent().getExtras() == null) {
						intent = new Intent(context, LoginActivity.class);
						startActivity(intent);
						finish();
					} else {
						intent = new Intent(context, LoginActivity.class);
						intent.putExtra("push", getIntent().getExtras().getString("push"));
						startActivity(intent);
						finish();

					}
				}
			}, 1000);
		}
	}

	/** Opens the screen that a push message names (push_type 0-4). */
	public static void openPush(Context context, String push) {
		try {
			JSONObject pushjobj = new JSONObject(push);
			// Only push_type 1 also passes ex_sub_id, under the extra name "cid". Types 3 and 4
			// send no extras, and any other value opens nothing.
			switch (pushjobj.getInt("push_type")) {
			case 0:
				Intent intent = new Intent(context, JigouActivity.class);
				intent.putExtra("id", pushjobj.getString("ex_id"));
				context.startActivity(intent);
				break;
			case 1:
				Intent intent1 = new Intent(context, ProductActivity.class);
				intent1.putExtra("id", pushjobj.getString("ex_id"));
				intent1.putExtra("cid", pushjobj.getString("ex_sub_id"));
				context.startActivity(intent1);
				break;
			case 2:

				Intent intent2 = new Intent(context, HuodongXiangxiActivity.class);
				intent2.putExtra("id", pushjobj.getString("ex_id"));
				context.startActivity(intent2);
				break;
			case 3:
				Intent intent3 = new Intent(context, ZixunActivity.class);
				context.startActivity(intent3);
				break;
			case 4:
				Intent intent4 = new Intent(context, XitongActivity.class);
				context.startActivity(intent4);
				break;

			}
		} catch (JSONException e) {
			// A malformed payload or a missing key is only logged, and no screen opens.
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each page-start and resume call here is paired with a page-end and pause call in
		// onPause, so timing for "logo" covers only the time the screen is visible.
		MobclickAgent.onPageStart("logo");
		MobclickAgent.onResume(this);

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("logo");
		MobclickAgent.onPause(this);

	}

	/**
	 * Runs the category request on a worker thread and handles the reply on the UI thread, where
	 * it can touch shared state.
	 */
	class TypeTask extends AsyncTask<String, Object, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				// A socket timeout is logged and leaves result null, which onPostExecute treats as
				// no update.
				result = HttpRequest.sendGetFormMessage(Url.class_type, "utf-8");
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// On a null or unparsable reply, Common.type_list and the stored list stay as they
			// were.
			if (result != null) {
				try {
					JSONArray types = new JSONArray(result);
					// The list is kept both in memory and in preferences, so UserInfo.readFenlei
					// can return it in a later session.
					Common.type_list = types;
					UserInfo.saveFenlei(context, types);

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		}

	}

}
