/*
 * Shows the registration terms page: the layout's WebView loads Url.tiaokuan_url, the top bar
 * l_top is hidden, and the leftbutton click handler closes the screen. Page timing is reported to
 * MobclickAgent under "regfalv", started in onResume and ended in onPause.
 */
package com.zq.reg;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;
import com.zq.kplan.R;
import com.zq.util.Url;

public class RegFalvActivity extends Activity {
	Context context;
	WebView webView;
	LinearLayout l_top;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tiaokuan);
		l_top = (LinearLayout) findViewById(R.id.l_top);
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.KITKAT) {
			l_top.setVisibility(View.GONE);
		} else {
			l_top.setVisibility(View.GONE);
		}
		init();
	}

	public void init() {
		context = this;
		webView = (WebView) findViewById(R.id.webview);
		webView.loadUrl(Url.tiaokuan_url);
	}

	/**
	 * Click handler bound from the layout; finishing returns to the screen that opened the terms.
	 */
	public void leftbutton(View v) {
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("regfalv");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("regfalv");
		MobclickAgent.onResume(this);
	}
}
