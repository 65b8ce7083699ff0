/*
 * Posts a free-text enquiry about one item, named by the "cid" extra, for the logged-in user. send
 * refuses a tap while issubmit is set or when the text is empty; otherwise it starts
 * SendZixunTask, which posts the user id, cid and text to the comment endpoint. A reply "code" of
 * 0 sets result 200 and closes the screen, which ZixunActivity uses to reload its list.
 */
package com.zq.product;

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
import com.zq.util.ToastUtils;
import com.zq.util.Url;

import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class SendZixunActivity extends Activity {
	
	Context context;
	RelativeLayout l_layout;
	LinearLayout l_top;
	EditText et_zixun;
	
	String cid;
	/**
	 * Tested before the empty-text check, so a second tap during a request always gets the
	 * duplicate warning. It is cleared in onPostExecute whatever the outcome.
	 */
	boolean issubmit = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v_send_zixun);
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
		 cid = getIntent().getExtras().getString("cid");
		 et_zixun = (EditText) findViewById(R.id.et_zixun);
		 l_layout = (RelativeLayout) findViewById(R.id.l_layout);
	}
	
	
	public void leftbutton(View view){
		CommonUtils.hideKeypad(context);
		SendZixunActivity.this.finish();
	}
	
	public void send(View view){
		if(issubmit){
			ToastUtils.ShowBigToast(context, l_layout, "请勿重复提交", (Activity)context);
		}else{
			if(!et_zixun.getText().toString().equals("")){
				issubmit = true;
				new SendZixunTask().execute();
			}else{
				ToastUtils.ShowBigToast(context, l_layout, "咨询内容不能为空！", (Activity)context);
			}
		}
	}
	
	
	class SendZixunTask extends AsyncTask<String, Object, String>{

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				// UserInfo.userinfo is read without a null check, so this screen relies on its
				// caller requiring login, as ZixunActivity.zixun does.
				String message = JsonUtils.SendZixunJson(UserInfo.userinfo.getString("id"), cid, et_zixun.getText().toString());
				result = HttpRequest.sendPostFormMessage(message, Url.send_comment, "utf-8");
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
			// A null result from a timeout or a JSON error leaves the screen open with no message,
			// and send works again since issubmit is already cleared.
			if(result!=null){
				try {
					JSONObject json = new JSONObject(result);
					// Success here is keyed on "code", not on the "st" field that the review
					// screen checks.
					if(json.getInt("code")==0){
						SendZixunActivity.this.setResult(200);
						SendZixunActivity.this.finish();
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
		MobclickAgent.onPageEnd("sendzixun");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("sendzixun");
		MobclickAgent.onResume(this);
	}
	
}
