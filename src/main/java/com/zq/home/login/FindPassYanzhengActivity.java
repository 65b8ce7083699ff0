/*
 * Second step of password recovery. It requests a verification code for the phone passed in, keeps
 * the code the server returns, and compares it with what the user types before opening the
 * new-password screen with phone and code. Each request is tied to a 60-second countdown: reSend
 * disables the button, starts a Timer that posts a message to mhandler every second, and fires
 * YanzhengTask. The handler re-enables the button when the count runs out, and a failed request
 * re-enables it at once. A 200 result from the next screen is passed straight up.
 */
package com.zq.home.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

public class FindPassYanzhengActivity extends Activity{
	LinearLayout l_top;
	String phone,code;
	Context context;
	EditText et_yanzheng;
	Button btn_sendyangzheng;
	RelativeLayout r_extra;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_message);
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
		phone=getIntent().getExtras().getString("phone");
		btn_sendyangzheng=(Button) findViewById(R.id.btn_sendyangzheng);
		et_yanzheng=(EditText) findViewById(R.id.et_yanzheng);
		r_extra=(RelativeLayout) findViewById(R.id.l_extra);
		// Passing null works because reSend never reads its view. The first code is requested as
		// soon as the screen opens.
		reSend(null);
	}
	
	/**
	 * Seconds left before another request is allowed. It is reset when the countdown ends or a
	 * request fails.
	 */
	int timecount=60;
	TimerTask countdownTask;
	Timer timer;
	// Counts down once per second until the code may be requested again
	Handler mhandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// With timecount at 60 and the first tick at delay 0, the label shows 59s at once
				// and reaches 0s after 59 more ticks. The next tick restores the button, so about
				// 60 seconds pass in all.
				if (timecount>0){
					timecount--;
					btn_sendyangzheng.setText("重新获取（"+timecount+"s）");
				}else{
					btn_sendyangzheng.setEnabled(true);
					timecount=60;
					countdownTask.cancel();
					timer.cancel();
					timer=null;
					btn_sendyangzheng.setText("获取验证码");
				}
				break;
			default:
				break;
			}
		}
	};
	
	public void reSend(View v){
		// The button's enabled state doubles as the "no countdown running" guard, so taps during a
		// countdown start nothing.
		if (btn_sendyangzheng.isEnabled()){
			btn_sendyangzheng.setEnabled(false);
			countdownTask=new TimerTask() {
				@Override
				public void run() {
					// A TimerTask runs on the timer's own thread, so the button is updated through
					// the handler on the UI thread instead.
					mhandler.sendEmptyMessage(0);
				}
			};
			timer=new Timer();
			timer.schedule(countdownTask, 0, 1000);
			new YanzhengTask().execute();
		}
	}
	public void nextStep(View v){
		// code stays null until the server replies, so every entry is rejected before then.
		if (code!=null&&et_yanzheng.getText().toString().equals(code)){
			Intent intent=new Intent(context, FindPassNewActivity.class);
			intent.putExtra("phone", phone);
			intent.putExtra("code", code);
			startActivityForResult(intent, 201);
		}else{
			ToastUtils.ShowBigToast(context, r_extra, "验证码错误", (Activity)context);
		}
	}
	
	class YanzhengTask extends AsyncTask<String, Object, String>{
		@Override
		protected String doInBackground(String... params) {
			String str=null;
			try {
				str=HttpRequest.sendPostFormMessage(JsonUtils.getCodeJson(phone), Url.user_find_pw, "utf-8");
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
					ToastUtils.ShowInfoMessage(result.toString());
					JSONObject obj=new JSONObject(result);
					// The response's "code" field becomes the expected input that nextStep
					// compares against.
					code=obj.getString("code");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				ToastUtils.ShowToast(context, "获取验证码失败");
				btn_sendyangzheng.setEnabled(true);
				timecount=30;
				countdownTask.cancel();
				timer.cancel();
				timer=null;
				btn_sendyangzheng.setText("获取验证码");
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode==201&&resultCode==200){
			setResult(resultCode);
			finish();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops further ticks from reaching mhandler after the screen is destroyed.
		if (timer!=null){
			timer.cancel();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("passyanzheng");
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("passyanzheng");
		MobclickAgent.onResume(this);
	}
}
