/*
 * Final step of password recovery. It takes the phone and verification code passed in the intent
 * and lets the user type a new password. A background task then posts the phone, the code and the
 * MD5 of that password to the reset endpoint. On a server code of 0 it sets result 200 and
 * finishes, and the verification screen that started it passes that result back up the chain. The
 * show-password checkbox only swaps the field's transformation method and leaves the typed text
 * unchanged.
 */
package com.zq.home.login;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.zq.kplan.R;
import com.zq.task.HttpRequest;
import com.zq.util.JsonUtils;
import com.zq.util.MD5Utils;
import com.zq.util.ToastUtils;
import com.zq.util.Url;

import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPassNewActivity extends Activity{
	LinearLayout l_top;
	String phone,code;
	Context context;
	CheckBox chk_showpass;
	EditText et_newpass;
	
	RelativeLayout l_extra;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_newpass);
		l_top=(LinearLayout) findViewById(R.id.l_top);
		if (Integer.parseInt(android.os.Build.VERSION.SDK)>=Build.VERSION_CODES.KITKAT){
			l_top.setVisibility(View.GONE);
		}else{
			l_top.setVisibility(View.GONE);
		}
		init();
	}
	
	public void init(){
		context=this;
		// The starting screen must supply both "phone" and "code" extras. The code is sent back
		// unchanged with the reset request.
		phone=getIntent().getExtras().getString("phone");
		code=getIntent().getExtras().getString("code");
		et_newpass=(EditText) findViewById(R.id.et_newpass);
		chk_showpass=(CheckBox) findViewById(R.id.chk_showpass);
		l_extra=(RelativeLayout) findViewById(R.id.l_extra);
		
		chk_showpass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// HideReturnsTransformationMethod shows the characters as typed, while
				// PasswordTransformationMethod masks them.
				if (isChecked){
					et_newpass.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
				}else{
					et_newpass.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
				}
			}
		});
	}
	
	public void nextStep(View v){
		// Accepts 6 to 12 characters inclusive, so "abc123" (6) is sent, while a 13-character
		// entry shows the format toast and sends nothing.
		if (et_newpass.getText().toString().length()>=6&&et_newpass.getText().toString().length()<=12){
			new ResetTask().execute();
		}else{
			ToastUtils.ShowBigToast(context, l_extra, "密码格式有误", (Activity)context);
		}
	}
	
	class ResetTask extends AsyncTask<String, Object, String>{
		@Override
		protected String doInBackground(String... params) {
			String str=null;
			try {
				// The password is read from the field on the worker thread and hashed with
				// MD5Utils before sending. A socket timeout leaves str null, and onPostExecute
				// then does nothing.
				str=HttpRequest.sendPostFormMessage(JsonUtils.resetPsssJson(phone, code, MD5Utils.MD5(et_newpass.getText().toString())), Url.reset_pw, "utf-8");
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
			}
			return str;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result!=null){
				try {
					ToastUtils.ShowInfoMessage(result);
					JSONObject obj=new JSONObject(result);
					// Code 0 means success, and result 200 is what the verification screen checks
					// for. Codes -100 and -200 show the same failure toast, and any other code
					// shows nothing.
					if (obj.getInt("code")==0){
						setResult(200);
						finish();
						ToastUtils.ShowToast(context, "修改成功");
					}else if (obj.getInt("code")==-100){
						ToastUtils.ShowToast(context, "修改失败");
					}else if (obj.getInt("code")==-200){
						ToastUtils.ShowToast(context, "修改失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The page name passed to onPageEnd matches the one passed to onPageStart, so the
		// analytics agent can pair the two calls.
		MobclickAgent.onPageEnd("passnew");
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("passnew");
		MobclickAgent.onResume(this);
	}
}
