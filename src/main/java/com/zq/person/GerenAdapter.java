package com.zq.person;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pager of GerenxinxiActivity: page 0 the account form, page 1 the child form; each view builds
 * its layout once and reuses it.
 */
public class GerenAdapter extends PagerAdapter {
	ZhanghuView zhanghuView;
	ChildInfoView childInfoView;
	public GerenAdapter(Context context){
		zhanghuView=new ZhanghuView(context);
		childInfoView=new ChildInfoView(context);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view==object;
	}
	@Override
	public int getCount() {
		return 2;
	}
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View item=position==0?zhanghuView.initView():childInfoView.initView();
		container.addView(item);
		return item;
	}
}
