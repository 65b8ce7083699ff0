/*
 * Hosts a KechengSearchView as the whole screen, seeded through its keyword field with the
 * "keyword" string from the launching intent. While the view's search panel is showing, the back
 * key closes that panel instead of the screen. Umeng tracks the page as "searchkecheng".
 */
package com.zq.home.search;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;
import com.zq.kplan.R;
import com.zq.util.CommonUtils;

public class SearchKechengResultActivity extends Activity {

	Context context;

	LinearLayout l_top;

	KechengSearchView searchView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		init();
	}

	public void init() {
		context = this;

		searchView = new KechengSearchView(context);

		// The launching intent must carry extras holding "keyword"; with no extras, getExtras()
		// returns null and this line throws. The value is stored before initView() runs.
		searchView.keyword = getIntent().getExtras().getString("keyword");

		setContentView(searchView.initView());

		// Looked up only after setContentView, because findViewById searches the content view set
		// there.
		l_top = (LinearLayout) findViewById(R.id.l_top);
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.KITKAT) {
			l_top.setVisibility(View.GONE);
		}
		else {
			l_top.setVisibility(View.GONE);
		}
	}

	public void leftbutton(View v) {
		CommonUtils.hideKeypad(context);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Returning false without calling super keeps the default back handling from starting, so
		// this press closes only the panel.
		if (keyCode == KeyEvent.KEYCODE_BACK && searchView.l_search.getVisibility() == View.VISIBLE) {
			searchView.closesearch();
			result = false;
		}
		else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onPause() {
		super.onPause();
		/** 页面结束 */
		MobclickAgent.onPageEnd("searchkecheng");
		/** 在onPause中调用， 结束session记录 */
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		/** 页面开始 */
		MobclickAgent.onPageStart("searchkecheng");
		/** 在onResume中调用，开始session记录 */
		MobclickAgent.onResume(this);
	}
}
