/*
 * SMS verification step: on opening, it requests a code for the phone from Url.user_reg_code and
 * starts a one-second countdown that keeps the resend button disabled. The code field of the
 * server reply is kept in code, and nextStep compares the typed text against it before opening
 * RegPwActivity with the phone. A Timer thread only posts message 0 to mhandler, which updates the
 * button text on the main thread and re-enables the button when the count runs out.
 */
package com.zq.reg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.zq.kplan.R;
import com.zq.task.HttpRequest;
import com.zq.util.JsonUtils;
import com.zq.util.ToastUtils;
import com.zq.util.Url;

import java.net.SocketTimeoutException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RegYanzhengActivity extends Activity {
	Context context;
	String phone;

	EditText et_yanzheng;

	Button btn_sendyangzheng;

	String code;

	RelativeLayout r_extra;

	/**
	 * Seconds left before a resend is allowed; decremented by mhandler and reset when a countdown
	 * ends.
	 */
	int timecount = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg_message);
		init();
	}

	public void init() {
		context = this;
		phone = this.getIntent().getExtras().getString("phone");
		btn_sendyangzheng = (Button) findViewById(R.id.btn_sendyangzheng);
		et_yanzheng = (EditText) findViewById(R.id.et_yanzheng);
		r_extra = (RelativeLayout) findViewById(R.id.l_extra);
		// Sends the first code request as soon as the screen opens; the View argument is unused,
		// so null is fine.
		reSend(null);
	}

	public void preStep(View v) {
		finish();
	}

	/**
	 * 请求验证码并开始倒计时
	 * 
	 * @param v
	 */
	public void reSend(View v) {
		// The enabled state doubles as the lock: while a countdown runs the button is disabled, so
		// a second tap cannot start another timer or request.
		if (btn_sendyangzheng.isEnabled()) {
			btn_sendyangzheng.setEnabled(false);
			countdownTask = new TimerTask() {

				@Override
				public void run() {
					mhandler.sendEmptyMessage(0);
				}
			};
			timer = new Timer();
			// Runs the task immediately, then once a second.
			timer.schedule(countdownTask, 0, 1000);

			new getYanzheng().execute();
		}
	}

	/**
	 * 验证码验证
	 * 
	 * @param v
	 */
	public void nextStep(View v) {
		// code stays null until a reply arrives, so any entry is rejected before then.
		if (code != null && et_yanzheng.getText().toString().equals(code)) {
			Intent intent = new Intent(context, RegPwActivity.class);
			intent.putExtra("phone", phone);
			startActivityForResult(intent, 200);
		} else {
			ToastUtils.ShowBigToast(context, r_extra, "验证码错误",
					(Activity) context);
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

	Timer timer;
	TimerTask countdownTask;

	Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Starting from 60, the first tick shows 59s and the sixtieth shows 0s. The
				// sixty-first tick lands in the else branch, which re-enables the button, resets
				// the count to 60 and stops the timer.
				if (timecount > 0) {
					timecount--;
					btn_sendyangzheng.setText("重新获取（" + timecount + "s）");
				} else {
					btn_sendyangzheng.setEnabled(true);
					timecount = 60;
					countdownTask.cancel();
					timer.cancel();
					timer = null;
					btn_sendyangzheng.setText("获取验证码");
				}
				break;
			default:
				break;
			}

		};
	};

	class getYanzheng extends AsyncTask<String, Object, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				result = HttpRequest.sendPostFormMessage(
						JsonUtils.getCodeJson(phone), Url.user_reg_code,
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
					ToastUtils.ShowInfoMessage(result.toString());
					JSONObject obj = new JSONObject(result);
					code = obj.getString("code");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// With no reply, the countdown stops at once and the button is re-enabled.
				// timecount is set to 30, so the next countdown starts from there.
				ToastUtils.ShowToast(context, "获取验证码失败");
				btn_sendyangzheng.setEnabled(true);
				timecount = 30;
				countdownTask.cancel();
				timer.cancel();
				timer = null;
				btn_sendyangzheng.setText("获取验证码");
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer may already be null after a finished countdown; otherwise it is cancelled so
		// no ticks arrive after the activity is gone.
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("regyanzheng");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("regyanzheng");
		MobclickAgent.onResume(this);
	}
}
