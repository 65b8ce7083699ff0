/*
 * Password step of registration: reads phone from the intent extras and, once the typed password
 * passes the length rule, opens RegNickActivity with phone and pw under request code 200. preStep
 * goes back one screen. A result of 200 from later steps is passed on to whichever screen opened
 * this one.
 */
package com.zq.reg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.umeng.analytics.MobclickAgent;
import com.zq.kplan.R;
import com.zq.util.ToastUtils;

public class RegPwActivity extends Activity {
	Context context;
	EditText et_pw;

	String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg_pw);
		init();
	}

	public void init() {
		context = this;
		phone = this.getIntent().getExtras().getString("phone");
		et_pw = (EditText) findViewById(R.id.et_pw);
	}

	public void preStep(View v) {
		finish();
	}

	public void nextStep(View v) {
		if (et_pw.getText().toString().equals("")) {
			ToastUtils.ShowToast(context, "请输入密码");
		} else if (et_pw.getText().toString().length() > 12
				|| et_pw.getText().toString().length() < 6) {
			// Accepted lengths are 6 to 12 characters inclusive. "abc12" (5 characters) and a
			// 13-character entry both get the length message, while "abc123" (6 characters)
			// passes.
			ToastUtils.ShowToast(context, "密码长度在6-12字符之间");
		} else {
			Intent intent = new Intent(context, RegNickActivity.class);
			intent.putExtra("phone", phone);
			intent.putExtra("pw", et_pw.getText().toString());
			startActivityForResult(intent, 200);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 200 from RegNickActivity is forwarded unchanged, so the whole registration stack
		// closes back to the screen that started it.
		if (requestCode == 200 && resultCode == 200) {
			this.setResult(resultCode);
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("regpw");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("regpw");
		MobclickAgent.onResume(this);
	}
}
