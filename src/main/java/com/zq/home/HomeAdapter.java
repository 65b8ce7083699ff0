package com.zq.home;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.zq.home.huodong.HuodongView;
import com.zq.home.jingxuan.JingxuanView;
import com.zq.home.kecheng.KechengView;
import com.zq.home.xuexiao.XuexiaoView;

/**
 * The four home pages: 0 featured, 1 schools, 2 courses, 3 activities. Each page view builds its
 * layout once and reuses it.
 */
public class HomeAdapter extends PagerAdapter {
	JingxuanView jingxuanView;
	public XuexiaoView xuexiaoView;
	KechengView kechengView;
	HuodongView huodongView;

	public HomeAdapter(HomeActivity homeActivity) {
		jingxuanView = new JingxuanView(homeActivity, homeActivity);
		xuexiaoView = new XuexiaoView(homeActivity);
		kechengView = new KechengView(homeActivity);
		huodongView = new HuodongView(homeActivity);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getCount() {
		return 4;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View item = null;
		switch (position) {
		case 0:
			item = jingxuanView.initView();
			break;
		case 1:
			item = xuexiaoView.initView();
			break;
		case 2:
			item = kechengView.initView();
			break;
		case 3:
			item = huodongView.initView();
			break;
		}
		container.addView(item);
		return item;
	}
}
