/*
 * Binds each JSON row of the activity's list to an item_bisai row. The "img" URL is loaded through
 * AsyncImageLoader and scaled to screen width, and "name" fills the text. Images that arrive later
 * are applied through a callback that finds the row's ImageView by its URL tag. They are dropped
 * while isfling is set by the activity's scroll listener.
 */
package com.zq.person;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zq.kplan.R;
import com.zq.task.AsyncImageLoader;
import com.zq.view.ScrollListview;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BisaiAdapter extends BaseAdapter {
	Context context;
	List<JSONObject> list;
	/**
	 * Set by BisaiActivity during scrolling; while true, asynchronously loaded bitmaps are not
	 * applied.
	 */
	boolean isfling = false;

	LayoutInflater inflater;
	AsyncImageLoader imgloader;
	int screen_width;
	ScrollListview listview;
	
	public BisaiAdapter(Context context, List<JSONObject> list, ScrollListview listview) {
		this.context = context;
		this.list = list;
		
		imgloader = new AsyncImageLoader(context);
		inflater = LayoutInflater.from(context);
		
		this.listview = listview;

		DisplayMetrics dm = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Full screen width in pixels, the target width for every row image.
		screen_width = dm.widthPixels;
	}

	@Override
	public int getCount() {
		return list.size();
	}
	@Override
	public Object getItem(int position) {
		return null;
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(int position, View contentview, ViewGroup parent) {
		if(contentview == null) {
			itemHolder = new ItemHolder();  
			contentview = inflater.inflate(R.layout.item_bisai, null);
			contentview.setTag(itemHolder);

			itemHolder.iv_bisai = (ImageView) contentview.findViewById(R.id.iv_bisai);
			itemHolder.tv_bisai = (TextView)contentview.findViewById(R.id.tv_bisai);
		} else {   
			itemHolder = (ItemHolder) contentview.getTag();  
		}
		try {
			// Tags the ImageView with its URL so the callback can find it; a recycled row retagged
			// with another URL is no longer found, and the late bitmap is ignored.
			itemHolder.iv_bisai.setTag(list.get(position).getString("img"));
			Bitmap bmp = imgloader.loadBitmap(list.get(position).getString("img"), new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap bitmap, String imageUrl) {
					if(bitmap != null) {
						ImageView iv = (ImageView) listview.findViewWithTag(imageUrl);
						if(iv != null && bitmap != null && !isfling) {
							Matrix matrix = new Matrix();
							// Scale fits the bitmap to screen width, e.g. a 1080 px screen and a
							// 540x300 bitmap give scale 2 and a 1080x600 layout.
							float scale = (screen_width * 1f / bitmap.getWidth());
					        matrix.postScale(scale, scale);
							iv.setImageMatrix(matrix);
							iv.setLayoutParams(new RelativeLayout.LayoutParams((int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale)));
							iv.setImageBitmap(bitmap);
						}
					}
				}
			});
			if (bmp != null) {
				Matrix matrix = new Matrix();
				float scale = (screen_width * 1f / bmp.getWidth());
		        matrix.postScale(scale, scale);
		        itemHolder.iv_bisai.setImageMatrix(matrix);
				itemHolder.iv_bisai.setLayoutParams(new RelativeLayout.LayoutParams((int) (bmp.getWidth() * scale), (int) (bmp.getHeight() * scale)));
				itemHolder.iv_bisai.setImageBitmap(bmp);//显示图片
			} else {
				Matrix matrix = new Matrix();
				// With no bitmap yet, the placeholder is scaled as if it were 600 px wide, e.g.
				// 1080/600 = 1.8.
				float scale = (screen_width * 1f / 600);
				matrix.postScale(scale, scale);
				itemHolder.iv_bisai.setImageMatrix(matrix);
				itemHolder.iv_bisai.setImageResource(R.drawable.bg_demo);
			}
			itemHolder.tv_bisai.setText(list.get(position).getString("name"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return contentview;
	}
	ItemHolder itemHolder;
	class ItemHolder {
		ImageView iv_bisai;
		TextView tv_bisai;
	}
}
