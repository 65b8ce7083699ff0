/*
 * Collects a star rating and text for a course review and posts it to the server. send checks the
 * text first. When pid is empty it asks PingjiaKechengActivity to pick a course, and
 * onActivityResult resumes the post once a course comes back; otherwise it starts SendPingjiaTask
 * directly. The task sends the logged-in user's id, an MD5 of password plus id, the rating, pid,
 * cid and the text. A reply "st" of 0 finishes this screen with result code 200.
 */
package com.zq.product;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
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

public class SendPingjiaActivity extends Activity {
	
	Context context;
	RelativeLayout l_layout;
	LinearLayout l_top;
	EditText et_zixun;
	RatingBar rb_pingfen;
	
	String cid;
	String pid;
	/**
	 * Set before a request starts and cleared in onPostExecute on every outcome, so a failed post
	 * still lets the user try again.
	 */
	boolean issubmit = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v_send_pingjia);
		l_top = (LinearLayout) findViewById(R.id.l_top);
		if(Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.KITKAT){
			l_top.setVisibility(View.GONE);
		}else{
			l_top.setVisibility(View.GONE);
		}
		
		init();
	}
	
	public void init(){
		 context = this;
		 // send calls pid.equals, so callers must always pass a "pid" extra, using an empty string
		 // when no course is chosen yet.
		 cid = getIntent().getExtras().getString("cid");
		 pid = getIntent().getExtras().getString("pid");
		 et_zixun = (EditText) findViewById(R.id.et_zixun);
		 l_layout = (RelativeLayout) findViewById(R.id.l_layout);
		 rb_pingfen = (RatingBar) findViewById(R.id.rb_pingfen);
	}
	
	
	public void leftbutton(View view){
		CommonUtils.hideKeypad(context);
		SendPingjiaActivity.this.finish();
	}
	
	public void send(View view){
		if(!et_zixun.getText().toString().equals("")){
			// An empty pid means no course was given; request code 200 ties the picker's answer to
			// onActivityResult below.
			if(pid.equals("")){
				//未指定课程时先选择课程，选择结果在onActivityResult中提交
				Intent intent = new Intent(context,PingjiaKechengActivity.class);
				intent.putExtra("cid", cid);
				SendPingjiaActivity.this.startActivityForResult(intent, 200);
			}else{
				if(issubmit){
					ToastUtils.ShowBigToast(context, l_layout, "请勿重复提交", (Activity)context);
				}else{
					issubmit = true;
					new SendPingjiaTask().execute();
				}
			}
		}else{
			ToastUtils.ShowBigToast(context, l_layout, "咨询内容不能为空！", (Activity)context);
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a picker that returns result code 200 with a "pid" extra triggers the post; backing
		// out leaves pid empty, so the next send opens the picker again.
		if(requestCode==200 && resultCode==200){
			pid = data.getExtras().getString("pid");
			new SendPingjiaTask().execute();
		}
	}
	
	class SendPingjiaTask extends AsyncTask<String, Object, String>{

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				// The rating goes as its float text, so 4 stars becomes "4.0". UserInfo.userinfo
				// is read without a null check, so a logged-in user is required here.
				String message = JsonUtils.SendPingjiaJson(UserInfo.userinfo.getString("id"),MD5Utils.MD5(UserInfo.userinfo.getString("password")+UserInfo.userinfo.getString("id")), rb_pingfen.getRating()+"", pid, cid,et_zixun.getText().toString());
				result = HttpRequest.sendPostFormMessage(message, Url.product_score, "utf-8");
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			issubmit = false;
			if(result!=null){
				try {
					ToastUtils.ShowInfoMessage(result);
					JSONObject json = new JSONObject(result);
					// Only "st" equal to 0 counts as success. Result 200 tells the launching
					// screen to reload. A null result from a timeout or JSON error shows no
					// message.
					if(json.getInt("st")==0){
						SendPingjiaActivity.this.setResult(200);
						SendPingjiaActivity.this.finish();
					}else{
						ToastUtils.ShowBigToast(context, l_layout, "发表评论失败！", (Activity)context);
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
		MobclickAgent.onPageEnd("sendpingjia");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("sendpingjia");
		MobclickAgent.onResume(this);
	}
}
