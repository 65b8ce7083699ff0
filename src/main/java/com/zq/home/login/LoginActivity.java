/*
 * Login screen. It checks that the account and password are not empty, then posts the account and
 * the MD5 of the password to the login endpoint. On code 0 it stores the returned JSON through
 * UserInfo.saveUserInfo and in the static UserInfo.userinfo, then closes. It also starts
 * registration (request 200) and password recovery (request 201). A finished registration closes
 * this screen, while a finished recovery only prefills the account field with the returned phone.
 */
package com.zq.home.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.zq.kplan.R;
import com.zq.reg.RegPhoneActivity;
import com.zq.task.HttpRequest;
import com.zq.user.UserInfo;
import com.zq.util.CommonUtils;
import com.zq.util.JsonUtils;
import com.zq.util.MD5Utils;
import com.zq.util.ToastUtils;
import com.zq.util.Url;

import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity{
	LinearLayout l_top;
	Context context;
	EditText et_phone,et_pass;
	RelativeLayout l_extra;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_login);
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
		et_phone=(EditText) findViewById(R.id.et_phone);
		et_pass=(EditText) findViewById(R.id.et_pass);
		l_extra=(RelativeLayout) findViewById(R.id.l_extra);
	}
	
	public void quickReg(View v){
		Intent intent=new Intent(context, RegPhoneActivity.class);
		startActivityForResult(intent, 200);
	}
	
	public void findPass(View v){
		Intent intent=new Intent(context, FindPassPhoneActivity.class);
		startActivityForResult(intent, 201);
	}
	
	public void leftbutton(View v){
		CommonUtils.hideKeypad(context);
		finish();
	}
	
	public void login(View v){
		// Only emptiness is checked here, and any further validation of account or password is
		// left to the server.
		if (et_phone.getText().toString().equals("")){
			ToastUtils.ShowBigToast(context, l_extra, "请输入帐号", (Activity)context);
		}else if (et_pass.getText().toString().equals("")){
			ToastUtils.ShowBigToast(context, l_extra, "请输入密码", (Activity)context);
		}else{
			new LoginTask().execute();
		}
	}
	
	class LoginTask extends AsyncTask<String, Object, String>{
		@Override
		protected String doInBackground(String... params) {
			String str=null;
			try {
				// The fields are read on the worker thread when the task runs. A socket timeout
				// leaves str null, which onPostExecute reports as a network failure.
				str=HttpRequest.sendPostFormMessage(JsonUtils.loginJson(et_phone.getText().toString(), MD5Utils.MD5(et_pass.getText().toString())), Url.login, "utf-8");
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
					JSONObject obj=new JSONObject(result);
					// -200 shows the wrong-password toast and -100 the unknown-account toast. Any
					// other non-zero code shows nothing.
					if (obj.getInt("code")==0){
						CommonUtils.hideKeypad(context);
						// Both the saved copy and the static field receive the full response
						// object, not just selected fields.
						UserInfo.saveUserInfo(context, obj);
						UserInfo.userinfo=obj;
						finish();
					}else if (obj.getInt("code")==-200){
						ToastUtils.ShowBigToast(context, l_extra, "密码错误", (Activity)context);
					}else if (obj.getInt("code")==-100){
						ToastUtils.ShowBigToast(context, l_extra, "帐号不存在", (Activity)context);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				ToastUtils.ShowBigToast(context, l_extra, "登录失败，请检查网络后再试！", (Activity)context);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A registration result of 200 closes this screen as well. A recovery result of 200
		// carries the "phone" extra that FindPassPhoneActivity sets.
		if (requestCode==200&&resultCode==200){
			CommonUtils.hideKeypad(context);
			finish();
		}else if (requestCode==201&&resultCode==200){
			// data is non-null here because FindPassPhoneActivity sets result 200 only together
			// with its result intent.
			et_phone.setText(data.getExtras().getString("phone"));
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("homelogin");
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("homelogin");
		MobclickAgent.onResume(this);
	}
}
