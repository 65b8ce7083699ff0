package com.zq.webpage;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zq.kplan.R;

/**
 * A web page: the address in extra "addition", its title in extra "name".
 */
public class WebActivity extends Activity {
	WebView webView;
	TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		tv_title = (TextView) findViewById(R.id.tv_title);
		webView = (WebView) findViewById(R.id.webview);
		tv_title.setText(getIntent().getStringExtra("name"));
		webView.loadUrl(getIntent().getStringExtra("addition"));
	}

	public void leftbutton(View v) {
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("web");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("web");
		MobclickAgent.onResume(this);
	}
}
