/*
 * Displays a web page in a WebView, built from a base URL plus the query parameters uid, cid, tid
 * and auth. The cid comes from the launching Intent and tid stays "0". When no user is signed in,
 * uid and auth are both sent as -1. Page start, page end, pause and resume are reported to the
 * Umeng analytics agent under the page name "sixin".
 */
package com.zq.org;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;
import com.zq.kplan.R;
import com.zq.user.UserInfo;
import com.zq.util.CommonUtils;
import com.zq.util.MD5Utils;
import com.zq.util.Url;

import org.json.JSONException;

public class SixinActivity extends Activity {

	Context context;
	//标题栏容器
	LinearLayout l_top;

	WebView webView;
	String cid;
	String tid = "0";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sixin);
		
		l_top = (LinearLayout) findViewById(R.id.l_top);
		// Both branches hide the title bar, so it is gone on every API level.
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.KITKAT) {
			l_top.setVisibility(android.view.View.GONE);
		}else {
			l_top.setVisibility(android.view.View.GONE);
		}
		
		init();
	}
	
	/**
	 * 初始化
	 * */
	public void init(){
		context = this;
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// The launching Intent must carry extras, or this line throws. A missing "cid" key is
		// appended as the text null.
		cid = getIntent().getExtras().getString("cid");
		try {
		if(UserInfo.userinfo!=null){
		// auth is the MD5 of the stored password followed by the user id. For example, password
		// "abc" and id "7" are hashed as "abc7".
		webView.loadUrl(Url.sixin_url+"?uid="+UserInfo.userinfo.getString("id")+"&cid="+cid+"&tid="+tid+"&auth="+MD5Utils.MD5(UserInfo.userinfo.getString("password")+UserInfo.userinfo.getString("id")));
		}else{
		webView.loadUrl(Url.sixin_url+"?uid="+"-1"+"&cid="+cid+"&tid="+tid+"&auth="+"-1");
		}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Takes a View so it can serve as a click handler. It hides the soft keyboard before closing
	 * the screen.
	 */
	public void leftbutton(View v){
		CommonUtils.hideKeypad(context);
		finish();
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("sixin");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("sixin");
		MobclickAgent.onResume(this);
	}
}
