/*
 * First registration step: checks the typed phone number and the terms checkbox, then asks the
 * server whether the account already exists before moving on. A malformed number plays a scale-in
 * animation that reveals the v_tishi tip and its shadow l_tishi; reinput plays the scale-out that
 * hides them again. Code 0 from the repeat check opens RegYanzhengActivity with the phone under
 * request code 200. A returned result of 200 is passed back up the same way by onActivityResult.
 */
package com.zq.reg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.zq.kplan.R;
import com.zq.task.HttpRequest;
import com.zq.util.CheckStringUtil;
import com.zq.util.ToastUtils;
import com.zq.util.Url;

import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class RegPhoneActivity extends Activity {
	Context context;
	EditText et_phone;
	CheckBox chk_agree;
	LinearLayout l_tishi;
	LinearLayout v_tishi;

	Animation anim_in;
	Animation anim_out;

	RelativeLayout r_extra;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg_phone);
		init();
	}

	public void init() {
		context = this;
		l_tishi = (LinearLayout) findViewById(R.id.shadow);
		et_phone = (EditText) findViewById(R.id.et_phone);
		chk_agree = (CheckBox) findViewById(R.id.chk_agree);
		v_tishi = (LinearLayout) findViewById(R.id.v_tishi);
		r_extra = (RelativeLayout) findViewById(R.id.l_extra);
		anim_in = AnimationUtils.loadAnimation(context, R.anim.scale_in);
		anim_out = AnimationUtils.loadAnimation(context, R.anim.scale_out);
		// The tip views are made visible when the scale-in starts, so the animation is seen
		// growing rather than the views popping in.
		anim_in.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				v_tishi.setVisibility(View.VISIBLE);
				l_tishi.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});

		// Hiding waits for the end of the scale-out; hiding at its start would cut the animation
		// off.
		anim_out.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				l_tishi.setVisibility(View.GONE);
				v_tishi.setVisibility(View.GONE);
			}
		});
	}

	public void nextStep(View v) {
		// The checks run in order: number format first, then the agreement box, and only then the
		// network call. A bad number shows the tip without mentioning the terms.
		if (CheckStringUtil.isMobileNO(et_phone.getText().toString())) {
			if (chk_agree.isChecked()) {
				new CheckRepeatTask().execute();
			} else {
				ToastUtils.ShowBigToast(context, r_extra, "请同意条款后继续下一步！",
						(Activity) context);
			}
		} else {
			v_tishi.startAnimation(anim_in);
		}
	}

	/**
	 * 打开条款页面
	 * 
	 * @param v
	 */
	public void tiaokuan(View v) {
		Intent intent = new Intent(context, RegFalvActivity.class);
		startActivity(intent);
	}

	public void reinput(View v) {
		v_tishi.startAnimation(anim_out);
	}

	/**
	 * 判断账号是否注册过
	 */
	class CheckRepeatTask extends AsyncTask<String, Object, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				// The account is sent as a query parameter on a GET; a timeout leaves result null.
				result = HttpRequest.sendGetFormMessage(Url.account_repeat
						+ "?account=" + et_phone.getText().toString(), "utf-8");
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null result from a timeout shows nothing to the user, and nextStep can simply be
			// triggered again.
			if (result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					// Code 0 is treated as an unused account, so the flow continues to SMS
					// verification.
					if (obj.getInt("code") == 0) {
						Intent intent = new Intent(context,
								RegYanzhengActivity.class);
						intent.putExtra("phone", et_phone.getText().toString());
						startActivityForResult(intent, 200);
					} else {
						ToastUtils.ShowToast(context, obj.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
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
		MobclickAgent.onPageEnd("regphone");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("regphone");
		MobclickAgent.onResume(this);
	}
}
