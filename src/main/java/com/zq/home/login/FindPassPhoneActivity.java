/*
 * First step of password recovery. It checks the typed phone number and opens the
 * verification-code screen with it under request 201. A malformed number shows two overlay layouts
 * instead, until reinput hides them. When the later screens report result 200, the phone number is
 * handed back to the caller in a result intent and this screen closes.
 */
package com.zq.home.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;
import com.zq.kplan.R;
import com.zq.util.CheckStringUtil;

public class FindPassPhoneActivity extends Activity{
	LinearLayout l_tishi,v_tishi,l_top;
	EditText et_phone;
	Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_phone);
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
		
		l_tishi=(LinearLayout) findViewById(R.id.shadow);
		v_tishi=(LinearLayout) findViewById(R.id.v_tishi);
	}
	
	public void leftbutton(View v){
		finish();
	}
	
	public void nextStep(View v){
		// CheckStringUtil.isMobileNO decides validity. On failure nothing is sent, and the shadow
		// and hint layouts appear.
		if (CheckStringUtil.isMobileNO(et_phone.getText().toString())){
			Intent intent=new Intent(context, FindPassYanzhengActivity.class);
			intent.putExtra("phone", et_phone.getText().toString());
			startActivityForResult(intent, 201);
		}else{
			l_tishi.setVisibility(View.VISIBLE);
			v_tishi.setVisibility(View.VISIBLE);
		}
	}
	
	public void reinput(View v){
		l_tishi.setVisibility(View.GONE);
		v_tishi.setVisibility(View.GONE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 200 arrives only after the new password was accepted further down the chain. The
		// "phone" extra lets the login screen prefill its account field.
		if (requestCode==201&&resultCode==200){
			Intent intent=new Intent();
			intent.putExtra("phone", et_phone.getText().toString());
			setResult(resultCode,intent);
			finish();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("passphone");
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("passphone");
		MobclickAgent.onResume(this);
	}
}
