package com.zq.reg;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.zq.kplan.R;
import com.zq.task.HttpRequest;
import com.zq.user.UserInfo;
import com.zq.util.JsonUtils;
import com.zq.util.MD5Utils;
import com.zq.util.ToastUtils;
import com.zq.util.Url;

import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Last registration step: logs the new user in with the phone and password it is given, then
 * ends the registration chain with result 200.
 */
public class RegFinishActivity extends Activity {
	Context context;
	String phone;
	String pw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg_finish);
		context = this;
		phone = this.getIntent().getExtras().getString("phone");
		pw = this.getIntent().getExtras().getString("pw");
	}

	public void tiyan(View v) {
		new LoginTask().execute();
	}

	class LoginTask extends AsyncTask<String, Object, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				result = HttpRequest.sendPostFormMessage(
						JsonUtils.loginJson(phone, MD5Utils.MD5(pw)), Url.login,
						"utf-8");
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					if (obj.getInt("code") == 0) {
						UserInfo.saveUserInfo(context, obj);
						UserInfo.userinfo = obj;
						setResult(200);
						finish();
					} else {
						ToastUtils.ShowToast(context, "登录失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				ToastUtils.ShowToast(context, "登录失败，请检查网络后再试！");
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("regfinish");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("regfinish");
		MobclickAgent.onResume(this);
	}
}
