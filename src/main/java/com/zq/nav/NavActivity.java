package com.zq.nav;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.umeng.analytics.MobclickAgent;
import com.zq.kplan.R;

/**
 * First-run guide: the five NavView pages; the last one's button goes on and finishes this screen.
 */
public class NavActivity extends Activity {
	ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nav);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new NavAdapter(this));
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("nav");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("nav");
		MobclickAgent.onResume(this);
	}
}
