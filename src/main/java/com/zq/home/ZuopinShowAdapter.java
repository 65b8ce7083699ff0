package com.zq.home;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pager for the two groups of contest works; each page has its own ZuopinView that builds its
 * layout once and reuses it.
 */
public class ZuopinShowAdapter extends PagerAdapter {
	ZuopinView v1,v2;
	public ZuopinShowAdapter(Context context){
		v1=new ZuopinView(context);
		v2=new ZuopinView(context);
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
		View item = null;
		switch (position) {
		case 0:
			item=v1.initView(position);
			break;
		case 1:
			item=v2.initView(position);
			break;
		}
		container.addView(item);
		return item;
	}
}
