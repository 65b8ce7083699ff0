/*
 * Final input step of registration: takes phone and pw from the intent extras, asks for a
 * nickname, and posts all three to Url.user_reg in the background. On a response with code 0 it
 * opens RegFinishActivity with the same three values; any other code shows the server's msg.
 * Request code 200 chains back: when the next screen returns result 200, this screen returns 200
 * too and closes, so each earlier step can close in turn.
 */
package com.zq.reg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.zq.kplan.R;
import com.zq.task.HttpRequest;
import com.zq.util.JsonUtils;
import com.zq.util.ToastUtils;
import com.zq.util.Url;

import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class RegNickActivity extends Activity {
	Context context;
	EditText et_nick;
	String phone;
	String pw;
	PopupWindow toast;

	RelativeLayout r_extra;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg_nick);
		init();
	}

	public void init() {
		context = this;
		// Requires the launching intent to carry extras; RegPwActivity supplies both phone and pw.
		phone = this.getIntent().getExtras().getString("phone");
		pw = this.getIntent().getExtras().getString("pw");
		et_nick = (EditText) findViewById(R.id.et_nick);
		r_extra = (RelativeLayout) findViewById(R.id.l_extra);

	}

	public void regfinish(View v) {
		// An empty nickname stops here with a message, and no request is sent.
		if (et_nick.getText().toString().equals("")) {
			ToastUtils.ShowBigToast(context, r_extra, "请填写昵称",
					(Activity) context);
		} else {
			new RegTask().execute();
		}
	}

	public void cancel(View v) {
		r_extra.setVisibility(View.GONE);
	}

	class RegTask extends AsyncTask<String, Object, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// r_extra is shown while the request runs and hidden again first thing in
			// onPostExecute, whatever the outcome.
			r_extra.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				result = HttpRequest.sendPostFormMessage(
						JsonUtils.RegJson(phone, pw, et_nick.getText()
								.toString()), Url.user_reg, "utf-8");
			} catch (SocketTimeoutException e) {
				// A timeout leaves result null, which onPostExecute reports as a network failure.
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			r_extra.setVisibility(View.GONE);
			if (result != null) {
				try {
					ToastUtils.ShowInfoMessage(result.toString());
					JSONObject obj = new JSONObject(result);
					// Code 0 means success; the server's msg is shown in either case.
					if (obj.getInt("code") == 0) {
						ToastUtils.ShowBigToast(context, r_extra,
								obj.getString("msg"), (Activity) context);
						Intent intent = new Intent(context,
								RegFinishActivity.class);
						intent.putExtra("nick", et_nick.getText().toString());
						intent.putExtra("phone", phone);
						intent.putExtra("pw", pw);
						startActivityForResult(intent, 200);
					} else {
						ToastUtils.ShowBigToast(context, r_extra,
								obj.getString("msg"), (Activity) context);
					}
				} catch (JSONException e) {
					// A reply that is not JSON, or lacks code or msg, is only printed and the
					// screen stays as it is.
					e.printStackTrace();
				}
			} else {
				ToastUtils.ShowBigToast(context, r_extra, "注册失败，请检查网络后再试！",
						(Activity) context);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 200 && resultCode == 200) {
			this.setResult(resultCode);
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("regnick");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("regnick");
		MobclickAgent.onResume(this);
	}
}
