/*
 * Two-tab gallery of contest entries: a ViewPager backed by ZuopinShowAdapter, two header tabs
 * that switch pages, and a cursor image that slides under the selected tab. A search box sits in a
 * panel that rightbutton toggles. Submitting a search sends the text to the current page's view
 * (adapter.v1 or adapter.v2), clears the box and hides both the panel and the keyboard. currIndex
 * records the last selected page so onPageSelected can choose which way the cursor slides.
 */
package com.zq.home;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zq.kplan.R;
import com.zq.util.CommonUtils;

public class HuodongZuopinShowActivity extends Activity {

	ViewPager viewPager;// 装Fragment的页面
	EditText et_search;// 搜索框
	ZuopinShowAdapter adapter;// 适配器
	private ImageView cursor;// 横线
	private LinearLayout l1, l2;
	LinearLayout l_search, l_top;
	/**
	 * Left margin that centres the cursor image inside its half of the screen.
	 */
	private int offset = 0;// 动画图片偏移量
	/**
	 * Index of the page selected last, read before it is overwritten to choose the slide
	 * direction.
	 */
	private int currIndex = 0;// 当前页卡编号
	private int bmpW;// 横线图片宽度
	Animation t_in, t_out;

	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zuopin);

		l_top = (LinearLayout) findViewById(R.id.l_top);
		if (Integer.parseInt(android.os.Build.VERSION.SDK) >= android.os.Build.VERSION_CODES.KITKAT) {
			l_top.setVisibility(View.GONE);
		} else {
			l_top.setVisibility(View.GONE);
		}

		init();
	}

	// 初始化
	public void init() {
		context = this;
		t_in = AnimationUtils.loadAnimation(context, R.anim.translate_in_x);
		t_out = AnimationUtils.loadAnimation(context, R.anim.translate_out_x);

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setOffscreenPageLimit(0);
		et_search = (EditText) findViewById(R.id.et_search);
		adapter = new ZuopinShowAdapter(context);
		viewPager.setAdapter(adapter);

		cursor = (ImageView) findViewById(R.id.cursor);
		l1 = (LinearLayout) findViewById(R.id.l_team1);
		l2 = (LinearLayout) findViewById(R.id.l_team2);
		l1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(0, true);
			}
		});
		l2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(1, true);
			}
		});
		l_search = (LinearLayout) findViewById(R.id.l_search);
		// The search panel starts hidden; rightbutton shows it.
		l_search.setVisibility(View.GONE);
		bmpW = BitmapFactory.decodeResource(getResources(),R.drawable.ic_pageka).getWidth();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// With a 1080 px screen and a 100 px cursor, offset is (540 - 100) / 2 = 220.
		offset = (screenW / 2 - bmpW) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Distance between the tab positions: 2 * 220 + 100 = 540, half of a 1080 px screen.
			int one = offset * 2 + bmpW;
			int two = one * 2;

			@Override
			public void onPageScrollStateChanged(int arg0) {}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}

			@Override
			public void onPageSelected(int position) {
				Animation animation = null;
				switch (position) {
				case 0:
					if (currIndex == 1) {
						animation = new TranslateAnimation(one, 0, 0, 0);
					}
					break;
				case 1:
					if (currIndex == 0) {
						animation = new TranslateAnimation(offset, one, 0, 0);
					}
					break;
				}
				currIndex = position;
				// setFillAfter keeps the cursor at the end of its 300 ms slide instead of snapping
				// back.
				animation.setFillAfter(true);
				animation.setDuration(300);
				cursor.startAnimation(animation);
			}
		});

		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the IME search action is handled; returning false lets the editor continue
				// its default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					switch (viewPager.getCurrentItem()) {
					case 0:
						// adapter.v1 and adapter.v2 are the views for pages 0 and 1.
						adapter.v1.search(et_search.getText().toString());
						break;
					case 1:
						adapter.v2.search(et_search.getText().toString());
						break;
					}
					et_search.setText("");
					// The panel is visible while the user types, so this toggle hides it.
					rightbutton(null);
					CommonUtils.hideKeypad(context);// 隐藏输入法
				}
				return false;
			}
		});
	}

	/**
	 * Hides the keyboard before closing, so it does not stay open over the previous screen.
	 */
	public void leftbutton(View v) {
		CommonUtils.hideKeypad(context);
		finish();
	}

	// 点击搜索
	public void rightbutton(View v) {
		// Hiding plays t_out and sets GONE only after 100 ms so the animation can be seen; showing
		// sets VISIBLE first so t_in has a visible view to animate.
		if (l_search.getVisibility() == View.VISIBLE) {
			l_search.startAnimation(t_out);
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					l_search.setVisibility(View.GONE);
				}
			}, 100);
		} else {
			l_search.setVisibility(View.VISIBLE);
			l_search.startAnimation(t_in);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("huodongzuopinshow");  
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("huodongzuopinshow");  
		MobclickAgent.onResume(this);
	}
}
