/*
 * Supplies a five-page pager of NavView pages. Each position has its own NavView, which builds and
 * caches its view on first use, and only the last page shows the enter button.
 */
package com.zq.nav;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class NavAdapter extends PagerAdapter {
	LayoutInflater inflater;
	Context context;
	/**
	 * One holder per page, so a page instantiated again after destroyItem reuses its cached view
	 * instead of inflating a new one.
	 */
	NavView nv1,nv2,nv3,nv4,nv5;
	public NavAdapter(Context context){
		this.context=context;
		inflater=LayoutInflater.from(context);
		nv1=new NavView(context);
		nv2=new NavView(context);
		nv3=new NavView(context);
		nv4=new NavView(context);
		nv5=new NavView(context);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are returned directly from instantiateItem, so the key object is the view itself.
		return view==object;
	}
	@Override
	public int getCount() {
		return 5;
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
			item=nv1.initView(position,false);
			break;
		case 1:
			item=nv2.initView(position,false);
			break;
		case 2:
			item=nv3.initView(position,false);
			break;
		case 3:
			item=nv4.initView(position,false);
			break;
		case 4:
			item=nv5.initView(position,true);
			break;
		}
		container.addView(item);
		return item;
	}
}
