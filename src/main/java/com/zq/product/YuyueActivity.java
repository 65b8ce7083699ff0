/*
 * Shows a trial-booking form for a course and posts it to the server, prefilling it from the
 * logged-in user's profile when there is one. init reads uid, pid and cid from the Intent and
 * wires the sex radio group and age spinner so they keep the sex and age fields current. It then
 * overwrites those defaults with profile data. tijiao requires child name, phone and parent name
 * before it starts YuyueTask, which sends every field plus the three ids. A "code" of 0 shows a
 * success toast and closes the screen; any other reply, or no reply, shows a failure toast.
 */
package com.zq.product;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;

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

public class YuyueActivity extends Activity {
	
	Context context;
	LinearLayout l_top;
	EditText et_c_name;
	EditText et_p_name;
	EditText et_phone;
	EditText et_remark;
	RadioButton rb_man;
	RadioButton rb_woman;
	RadioGroup rg_sex;
	RelativeLayout l_layout;
	ScrollView scrollview;
	Spinner sp_age;
	
	String uid;
	String pid;
	String cid;
	/**
	 * Holds the spinner position, not an age read from the item, and it is sent as is, so position
	 * 3 goes out as "3".
	 */
	int age = 0;
	/**
	 * Kept in step with the radio group by its listener and by the profile prefill, and sent
	 * verbatim to the server.
	 */
	String sex = "男";
	
	/**
	 * Set only after a successful booking, just before finish; tijiao checks it after issubmit.
	 */
	boolean istijiao = false;
	/**
	 * Blocks new taps while YuyueTask runs; onPostExecute clears it on success and on failure
	 * alike.
	 */
	boolean issubmit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v_kecheng_yuyue);
		l_top = (LinearLayout) findViewById(R.id.l_top);
		if(Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.KITKAT){
			l_top.setVisibility(View.GONE);
		}else{
			l_top.setVisibility(View.GONE);
		}
		
		scrollview = (ScrollView) findViewById(R.id.scrollview);
		scrollview.scrollTo(0, 0);
		
		init();
	}
	
	public void init(){
        context = this;
        ToastUtils.ShowInfoMessage(String.valueOf(UserInfo.userinfo));
		uid = getIntent().getExtras().getString("uid");
		pid = getIntent().getExtras().getString("pid");
		cid = getIntent().getExtras().getString("cid");
		rg_sex = (RadioGroup) findViewById(R.id.rg_sex);
		rb_man = (RadioButton) findViewById(R.id.rb_man);
		rb_woman = (RadioButton) findViewById(R.id.rb_woman);
		et_c_name = (EditText) findViewById(R.id.et_c_name);
		et_p_name = (EditText) findViewById(R.id.et_p_name);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_remark = (EditText) findViewById(R.id.et_remark);
		sp_age = (Spinner) findViewById(R.id.sp_age);
		l_layout = (RelativeLayout) findViewById(R.id.l_layout);
		
		// Gives the checked button white text and the other 0xffbbbbbb, and copies the choice into
		// sex; other ids leave everything unchanged.
		rg_sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_man:
					rb_man.setTextColor(Color.WHITE);
					rb_woman.setTextColor(0xffbbbbbb);
					sex = "男";
					break;
				case R.id.rb_woman:
					rb_woman.setTextColor(Color.WHITE);
					rb_man.setTextColor(0xffbbbbbb);
					sex = "女";
					break;
				default:
					break;
				}
			}
		});
		// Checking rb_man goes through the group listener above, so the form starts with sex "男"
		// and matching colours even when nobody is logged in.
		rb_man.setChecked(true);
		rb_man.setTextColor(Color.WHITE);
		
		sp_age.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The raw position is stored; onNothingSelected keeps the last value.
				age = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		//已登录时用用户资料预填表单
		try {
			// Prefill runs only when logged in. Any missing profile key throws JSONException,
			// which stops the prefill there and leaves the later fields as they were.
			if(UserInfo.userinfo!=null){
				et_c_name.setText(UserInfo.userinfo.getString("k_name"));
				// A stored sex of the text "null" is treated like "男"; every other value selects
				// "女".
				if(UserInfo.userinfo.getString("k_sex").equals("男") || UserInfo.userinfo.getString("k_sex").equals("null")){
					rb_man.setChecked(true);
					rb_man.setTextColor(Color.WHITE);
					sex = "男";
				}else{
					rb_woman.setChecked(true);
					rb_woman.setTextColor(Color.WHITE);
					rb_man.setTextColor(0xffbbbbbb);
					sex = "女";
				}
				// The stored age is used directly as a spinner position, matching how
				// onItemSelected reads age back as a position.
				sp_age.setSelection(UserInfo.userinfo.getInt("k_age"));
				// The profile's account value fills the phone field.
				et_phone.setText(UserInfo.userinfo.getString("account"));
				et_p_name.setText(UserInfo.userinfo.getString("name"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	

	public void leftbutton(View view){
		CommonUtils.hideKeypad(context);
		YuyueActivity.this.finish();
	}
	
	public void tijiao(View view){
		if(issubmit){
			ToastUtils.ShowBigToast(context, l_layout, "请勿重复提交", (Activity)context);
		}else{
			// Checks run in form order and stop at the first empty field, so each tap shows only
			// one prompt; the remark is optional.
			if(et_c_name.getText().toString().equals("")){
				ToastUtils.ShowBigToast(context, l_layout, "请输入宝贝姓名", (Activity)context);
			}else if(et_phone.getText().toString().equals("")){
				ToastUtils.ShowBigToast(context, l_layout, "请输入手机号码", (Activity)context);
			}else if(et_p_name.getText().toString().equals("")){
				ToastUtils.ShowBigToast(context, l_layout, "请输入家长姓名", (Activity)context);
			}else{
				if(istijiao){
					ToastUtils.ShowBigToast(context, l_layout, "请勿重复提交", (Activity)context);
				}else{
					issubmit = true;
					new YuyueTask().execute();
				}
			}
		}
	}
	
	class YuyueTask extends AsyncTask<String, Object, String>{

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				// sex is sent as the radio text and age as the spinner position; uid comes from
				// the Intent, not from UserInfo.
				String message = JsonUtils.YuyueJson(uid, pid, cid, et_p_name.getText().toString(), et_c_name.getText().toString(), sex, et_phone.getText().toString(), age+"", et_remark.getText().toString());
				result = HttpRequest.sendPostFormMessage(message, Url.try_product, "utf-8");
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			issubmit = false;
			// A null result, from a timeout, gets the same failure toast as a non-zero code.
			if(result!=null){
				try {
					JSONObject json = new JSONObject(result);
					if(json.getInt("code")==0){
						ToastUtils.ShowBigToast(context, l_layout, "申请成功", (Activity)context);
						istijiao = true;
						YuyueActivity.this.finish();
					}else{
						ToastUtils.ShowBigToast(context, l_layout, "申请失败", (Activity)context);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				ToastUtils.ShowBigToast(context, l_layout, "申请失败", (Activity)context);
			}
		}
	}

	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("yuyue");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("yuyue");
		MobclickAgent.onResume(this);
	}
}
