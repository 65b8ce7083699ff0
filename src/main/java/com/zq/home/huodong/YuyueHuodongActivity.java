/*
 * Collects a child's name, parent's name, phone, age choice and sex to sign up for an activity,
 * and posts them to the server. init reads the activity_id and cid extras and the stored user
 * info, and the radio group and spinner listeners keep sex and age in fields. tijiao checks the
 * inputs and starts YuyueTask. The task builds and posts the form in the background, then reads
 * the reply's code and closes the screen with result 200 on code 0. The istijiao flag ties them
 * together and blocks a second tap while a request runs.
 */
package com.zq.home.huodong;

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
import android.widget.Spinner;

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

public class YuyueHuodongActivity extends Activity {
	LinearLayout l_top;
	RadioGroup rg_sex;
	RadioButton rb_man;
	RadioButton rb_woman;

	EditText et_c_name;
	EditText et_p_name;
	EditText et_phone;
	Spinner sp_age;

	Context context;
	JSONObject userinfo;
	RelativeLayout l_layout;
	
	/**
	 * age is the spinner's selected position, not a number read from the item, and sex is 0 for
	 * the male button and 1 for the female one; both are sent as strings.
	 */
	int age = 0;int sex = 0;
	String activity_id = "";
	String cid = "";
	/**
	 * Set when a request starts and cleared when its reply arrives; it stays set after a success,
	 * so the form cannot be sent again while the screen closes.
	 */
	boolean istijiao = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v_huodong_yuyue);

		l_top = (LinearLayout) findViewById(R.id.l_top);
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.KITKAT) {
			l_top.setVisibility(View.GONE);
		} else {
			l_top.setVisibility(View.GONE);
		}

		// init must run after setContentView, since it looks up views of this layout.
		init();
	}

	public void init() {
		context = this;
		userinfo = UserInfo.readUserInfo(context);
		// Both extras are read with no fallback, so the caller must pass a bundle holding
		// activity_id and cid.
		activity_id = this.getIntent().getExtras().getString("activity_id");
		cid = this.getIntent().getExtras().getString("cid");

		rg_sex = (RadioGroup) findViewById(R.id.rg_sex);
		rb_man = (RadioButton) findViewById(R.id.rb_man);
		rb_woman = (RadioButton) findViewById(R.id.rb_woman);

		et_c_name = (EditText) findViewById(R.id.et_c_name);
		et_p_name = (EditText) findViewById(R.id.et_p_name);
		et_phone = (EditText) findViewById(R.id.et_phone);
		sp_age = (Spinner) findViewById(R.id.sp_age);
		
		l_layout = (RelativeLayout) findViewById(R.id.l_layout);

		rg_sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_man:
					rb_man.setTextColor(Color.WHITE);
					rb_woman.setTextColor(0xffbbbbbb);
					sex = 0;
					break;
				case R.id.rb_woman:
					rb_woman.setTextColor(Color.WHITE);
					rb_man.setTextColor(0xffbbbbbb);
					sex = 1;
					break;

				default:
					break;
				}
			}
		});
		// Checking the male button fires the listener above, so sex starts at 0 and its text turns
		// white; the color is then set again directly.
		rb_man.setChecked(true);
		rb_man.setTextColor(Color.WHITE);
		
		sp_age.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is sent as is, so position 3 goes out as "3" whatever text that
				// spinner item shows.
				age = position;
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	public void leftbutton(View v) {
		CommonUtils.hideKeypad(context);
		finish();
	}

	/**
	 * Checks run in order: child name, phone, parent name, then the pending flag, and only the
	 * first failing one is shown. Fields are compared to "" without trimming, so a field of spaces
	 * passes.
	 */
	public void tijiao(View v) {
		if (et_c_name.getText().toString().equals("")) {
			ToastUtils.ShowBigToast(context,l_layout, "请输入宝贝姓名", (Activity) context);
		}else if (et_phone.getText().toString().equals("")) {
			ToastUtils.ShowBigToast(context,l_layout, "请输入手机号码", (Activity) context);
		}else if (et_p_name.getText().toString().equals("")) {
			ToastUtils.ShowBigToast(context,l_layout, "请输入家长姓名", (Activity) context);
		}else if(istijiao){
			ToastUtils.ShowBigToast(context,l_layout, "请勿重复提交", (Activity) context);
		}else {
			istijiao = true;
			new YuyueTask().execute();
		}
	}
	class YuyueTask extends AsyncTask<String, Object, String>{
		@Override
		protected String doInBackground(String... params) {
			try {
				// The login token is the MD5 of the password followed by the user id: password
				// "abc" and id "12" give MD5("abc12"). Text fields are read when the task runs.
				return HttpRequest.sendPostFormMessage(JsonUtils.YuyueHuodongJson(activity_id,
						userinfo.getString("id"),MD5Utils.MD5(userinfo.getString("password")+
								userinfo.getString("id")),et_c_name.getText().toString(),age+"",sex+"",
						et_p_name.getText().toString(),et_phone.getText().toString(),cid), Url.join_activity, "utf-8");
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
			} catch (JSONException e) {
			}
			// A timeout or JSON error ends here, and the null makes onPostExecute show the
			// network-error toast.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Cleared first so that a failed or unreadable reply lets the user submit again.
			istijiao = false;
			if(result!=null){
				try {
					ToastUtils.ShowInfoMessage(result);
					JSONObject json = new JSONObject(result);
					// Only code 0 counts as success; any other code, such as 1, shows the failure
					// toast and keeps the screen open. A reply without a code field throws and is
					// only logged, with no toast.
					if(json.getInt("code")==0){
						ToastUtils.ShowBigToast(context,l_layout, "报名成功", (Activity) context);
						istijiao = true;
						// Result code 200 tells the starting activity that sign-up went through.
						YuyueHuodongActivity.this.setResult(200);
						YuyueHuodongActivity.this.finish();
					}else{
						ToastUtils.ShowBigToast(context,l_layout, "报名失败", (Activity) context);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else {
				ToastUtils.ShowBigToast(context,l_layout, "网络错误", (Activity) context);
			}
		}
	}
}
