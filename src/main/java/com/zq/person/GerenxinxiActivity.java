/*
 * Hosts a two-page profile screen: a ViewPager backed by GerenAdapter, with two tab labels
 * recoloured as pages change. Click handlers switch pages, open a birth-date picker whose result
 * goes to the adapter's childInfoView, and forward save requests to childInfoView or zhanghuView.
 */
package com.zq.person;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zq.kplan.R;

import java.util.Calendar;

/**
 * 个人信息
 *
 */
public class GerenxinxiActivity extends Activity {
	Context context;

	ViewPager viewpager;
	TextView tv_page1;
	TextView tv_page2;
	LinearLayout l_top;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gerenxinxi);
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
		
		tv_page1 = (TextView) findViewById(R.id.tv_page1);
		tv_page2 = (TextView) findViewById(R.id.tv_page2);
		
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		// The adapter owns the page views; born, savechild and saveyonghu all reach them through
		// this field.
		gerenAdapter = new GerenAdapter(context);
		viewpager.setAdapter(gerenAdapter);
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageSelected(int position) {
				// The selected tab label turns blue and the other grey; positions other than 0 and
				// 1 change nothing.
				switch (position) {
				case 0:
					tv_page1.setTextColor(0xff42d0ff);
					tv_page2.setTextColor(0xffBBBBBB);
					break;
				case 1:
					tv_page1.setTextColor(0xffBBBBBB);
					tv_page2.setTextColor(0xff42d0ff);
					break;
				}
			}
		});
	}

	public void zhanghu(View v) {
		// Jumps with animation to page 0; child does the same for page 1.
		viewpager.setCurrentItem(0, true);
	}
	
	public void child(View v) {
		viewpager.setCurrentItem(1, true);
	}
	
	public void leftbutton(View v) {
		finish();
	}

	int year;
	int monthOfYear;
	int dayOfMonth;
	public void born(View v) {
		// The picker opens on today's date, and today is also the latest date allowed.
		Calendar calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		monthOfYear = calendar.get(Calendar.MONTH);
		dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		
		DatePickerDialog datePickerDialog = new DatePickerDialog(context,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int pickedYear,
							int pickedMonthOfYear, int pickedDayOfMonth) {
						// The picker's month is zero-based; setBorn adds one.
						gerenAdapter.childInfoView.setBorn(pickedYear, pickedMonthOfYear, pickedDayOfMonth);
					}
		}, year, monthOfYear, dayOfMonth);
		Calendar mincal = Calendar.getInstance();
		// Earliest selectable date; the month is written as 1 - 1 because Calendar months are
		// zero-based.
		mincal.set(2000, 1 - 1, 1, 0, 0 , 0);
		datePickerDialog.getDatePicker().setMinDate(mincal.getTimeInMillis());
		datePickerDialog.getDatePicker().setMaxDate(calendar.getTime().getTime());
		datePickerDialog.show();
	}
	
	public void savechild(View v) {
		// Delegates to the child page, which builds its request from the form and posts it.
		gerenAdapter.childInfoView.saveInfo();
	}

	public void saveyonghu(View v) {
		gerenAdapter.zhanghuView.saveInfo();
	}
	
	GerenAdapter gerenAdapter;
	int sex = 0;
	@Override
	protected void onPause() {
		super.onPause();
		// Reports time on this screen as "gerenxinxi" to MobclickAgent, paired with onResume.
		MobclickAgent.onPageEnd("gerenxinxi");
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("gerenxinxi");
		MobclickAgent.onResume(this);
	}
}
