package com.zq.home.jingxuan;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zq.huodong.HuodongXiangxiActivity;
import com.zq.kplan.R;
import com.zq.task.AsyncImageLoader;

import java.util.List;

import org.json.JSONObject;

/**
 * The featured-activity banner: one page per entry, showing the image at its "f_img_url"; a tap
 * opens the activity whose id is its "f_additional".
 */
public class AdPageAdapter extends PagerAdapter {
	Context context;
	List<JSONObject> list;
	AsyncImageLoader imgloader;

	public AdPageAdapter(Context context, List<JSONObject> list) {
		this.context = context;
		this.list = list;
		this.imgloader = new AsyncImageLoader(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	// The list is replaced when fresh data arrives, so every page is built again.
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		final ImageView item = new ImageView(context);
		item.setScaleType(ImageView.ScaleType.CENTER_CROP);
		item.setImageResource(R.drawable.bg_demo);
		Bitmap img = imgloader.loadBitmap(list.get(position).optString("f_img_url"),
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap image, String imageUrl) {
						item.setImageBitmap(image);
					}
				});
		if (img != null) {
			item.setImageBitmap(img);
		}
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, HuodongXiangxiActivity.class);
				intent.putExtra("id", list.get(position).optString("f_additional"));
				context.startActivity(intent);
			}
		});
		container.addView(item);
		return item;
	}
}
