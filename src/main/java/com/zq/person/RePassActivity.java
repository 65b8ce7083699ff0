/*
 * Lets the user change the password. rightbutton checks that the typed old password matches the
 * stored one, that the new and confirm fields agree, and that the new password has 6 to 12
 * characters; only then does it start rePassTask. On a server code of 0, the task stores the new
 * password's MD5 in UserInfo.userinfo, saves it and closes the screen.
 */
package com.zq.person;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.zq.kplan.R;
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

public class RePassActivity extends Activity{
	Context context;
	RelativeLayout v_loading;
	
	EditText et_oldpass;
	EditText et_newpass;
	EditText et_confirmpass;
	LinearLayout l_top;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repass);
		l_top = (LinearLayout)findViewById(R.id.l_top);
		if(Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.KITKAT){
			l_top.setVisibility(View.GONE);
		}else{
			l_top.setVisibility(View.GONE);
		}
		init();
	}
	
	public void init(){
		context = this;
		
		et_oldpass = (EditText)findViewById(R.id.et_oldpass);
		et_newpass = (EditText)findViewById(R.id.et_newpass);
		et_confirmpass = (EditText)findViewById(R.id.et_confirmpass);
	}
	
	public void leftbutton(View v){
		CommonUtils.hideKeypad(context);
		finish();
	}
	
	public void rightbutton(View v){
		try {
			if(!MD5Utils.MD5(et_oldpass.getText().toString()).equals(UserInfo.userinfo.getString("password"))){
				ToastUtils.ShowToast(context, "原密码不正确");
			}else if(!et_newpass.getText().toString().equals(et_confirmpass.getText().toString())){
				ToastUtils.ShowToast(context, "确认密码不正确");
			}else if(et_newpass.getText().toString().length() < 6 || et_newpass.getText().toString().length() > 12){
				ToastUtils.ShowToast(context, "密码由6-12位字母数字符号组成");
			}else{
				new rePassTask().execute();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	protected void onPause(){
		super.onPause();
		MobclickAgent.onPageEnd("repass");
		MobclickAgent.onPause(this);
	}
	
	protected void onResume(){
		super.onResume();
		MobclickAgent.onPageStart("repass");
		MobclickAgent.onResume(this);
	}
	
	class rePassTask extends AsyncTask<String,Object,String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			CommonUtils.hideKeypad(context);
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// Sends the plain old and new text, not hashes, and reads the EditTexts from the
				// background thread.
				return HttpRequest.sendPostFormMessage(JsonUtils.repassJson(
						UserInfo.userinfo.getString("id"), et_oldpass.getText().toString(), et_newpass.getText().toString()), 
						Url.reset_password, "utf-8");
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Null tells onPostExecute to do nothing, so the screen stays open with its input.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result != null){
				try {
					ToastUtils.ShowInfoMessage(result);
					JSONObject back = new JSONObject(result);
					if(back.getInt("code") == 0){
						ToastUtils.ShowToast(context, "修改成功");
						// Storing the new hash keeps later old-password checks and LoginTask's
						// re-login in step with the server.
						UserInfo.userinfo.put("password", MD5Utils.MD5(et_newpass.getText().toString()));
						UserInfo.saveUserInfo(context, UserInfo.userinfo);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
}
