/*
 * Builds list rows for JSON-described places: name, address, distance from the current location,
 * comment count, rating, badge icons, a favorite icon, a logo and a banner. Images come from
 * AsyncImageLoader. A bitmap that loadBitmap returns at once is drawn right away; otherwise a
 * placeholder is shown, and the loader's callback later finds the target view in the list by its
 * URL tag. Banners are scaled to the screen width measured once in the constructor. Tapping a
 * row's l_zixun area opens ZixunActivity with that row's id.
 */
package com.zq.home.xuexiao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zq.kplan.R;
import com.zq.product.ZixunActivity;
import com.zq.task.AsyncImageLoader;
import com.zq.util.LocationUtils;
import com.zq.util.UIUtils;
import com.zq.view.ScrollListview;
import com.zq.view.imageview.RoundedImageView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class XuexiaoAdapter extends BaseAdapter {
	Context context;
	ItemHolder itemholder;
	List<JSONObject> list;
	LayoutInflater inflater;
	AsyncImageLoader imgload;
	ScrollListview listview;
	/**
	 * Read by the banner callback; while it is true, banners that finish loading are not drawn.
	 */
	public boolean isfling = false;
	public boolean isscroll = false;
	int screen_width;

	public XuexiaoAdapter(Context context, List<JSONObject> list,
			ScrollListview listview) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.imgload = new AsyncImageLoader(context);
		this.listview = listview;
		// context must be an Activity, or the cast throws ClassCastException; the width is read
		// once and used for every banner.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		this.screen_width = dm.widthPixels;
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			itemholder = new ItemHolder();
			convertView = inflater.inflate(R.layout.item_xuexiao, null);
			itemholder.iv_xuexiao_logo = (ImageView) convertView
					.findViewById(R.id.iv_xuexiao_logo);
			itemholder.tv_xuexiao_kecheng = (TextView) convertView
					.findViewById(R.id.tv_xuexiao_kecheng);
			itemholder.tv_xuexiao_didian = (TextView) convertView
					.findViewById(R.id.tv_xuexiao_didian);
			itemholder.iv_xuexiao_shoucang = (ImageView) convertView
					.findViewById(R.id.iv_xuexiao_shoucang);
			itemholder.iv_xuexiao_huodong = (ImageView) convertView
					.findViewById(R.id.iv_xuexiao_huodong);
			itemholder.iv_xuexiao_youhui = (ImageView) convertView
					.findViewById(R.id.iv_xuexiao_youhui);
			itemholder.iv_xuexiao_shiting = (ImageView) convertView
					.findViewById(R.id.iv_xuexiao_shiting);
			itemholder.iv_xuexiao_xuanchuan = (RoundedImageView) convertView
					.findViewById(R.id.iv_xuexiao_xuanchuan);
			itemholder.iv_xuexiao_xuanchuan.setCornerRadius(10);
			itemholder.iv_xuexiao_xuanchuan.setBorderWidth(0);
			itemholder.l_zixun = (LinearLayout) convertView
					.findViewById(R.id.l_zixun);
			itemholder.tv_xuexiao_juli = (TextView) convertView
					.findViewById(R.id.tv_xuexiao_juli);
			itemholder.tv_xuexiao_pinglun = (TextView) convertView
					.findViewById(R.id.tv_xuexiao_pinglun);
			itemholder.rb_pingfen = (RatingBar) convertView
					.findViewById(R.id.rb_pingfen);
			convertView.setTag(itemholder);
		}
		else {
			itemholder = (ItemHolder) convertView.getTag();
		}
		// Keys read with getString or getInt are required. A missing one throws JSONException,
		// which is logged, and every later step for this row is skipped, so a recycled view can
		// partly show its old row.
		try {
			itemholder.tv_xuexiao_kecheng.setText(list.get(position).getString(
					"name"));
			itemholder.tv_xuexiao_didian.setText(list
					.get(position).getString("addr"));
			//距离
			double juli = LocationUtils.gps2m(
					Double.valueOf(list.get(position).getString("la")),
					Double.valueOf(list.get(position).getString("lo")),Double.valueOf(LocationUtils.latitude), Double.valueOf(LocationUtils.longitude));
			// "la" and "lo" must be numeric strings for Double.valueOf. Above 999 the value is
			// shown in km to one decimal: 12345 becomes 12.345, round(123.45) gives 123, then
			// 12.3, producing "距离12.3km". A value of 999 or less is shown as is with an "m"
			// suffix.
			if (juli > 999) {
				juli = juli / 1000;
				juli = Math.round(juli * 10) / 10.0;
				itemholder.tv_xuexiao_juli.setText("距离"+juli+"km");
			} else {
				itemholder.tv_xuexiao_juli.setText("距离"+juli+"m");
			}
			// Both coordinates at 0.0 is read as no location yet; this check runs last, so it
			// overwrites the distance text set above.
			if(LocationUtils.latitude==0.0&&LocationUtils.longitude==0.0){
				itemholder.tv_xuexiao_juli.setText("距离计算中...");
			}
			itemholder.tv_xuexiao_pinglun.setText(list.get(position)
					.getString("num_comment"));
			// The score is optional and falls back to 0, which leaves the rating bar empty.
			itemholder.rb_pingfen.setRating((float) list.get(position)
					.optDouble("num_score_comment", 0));
			// Tagging each image view with its URL lets the load callbacks find the right view; if
			// the row has been recycled to another URL, findViewWithTag misses and the late bitmap
			// is dropped.
			itemholder.iv_xuexiao_logo.setTag(list.get(position).getString(
					"logo_url"));
			itemholder.iv_xuexiao_xuanchuan.setTag(list.get(position)
					.getString("banner_url"));
			// Each badge shows only when its flag is exactly 1; any other value hides it with
			// GONE, which frees its space.
			if (list.get(position).getInt("icon_activity") == 1) {
				itemholder.iv_xuexiao_huodong.setVisibility(View.VISIBLE);
			} else {
				itemholder.iv_xuexiao_huodong.setVisibility(View.GONE);
			}
			if (list.get(position).getInt("icon_sale") == 1) {
				itemholder.iv_xuexiao_youhui.setVisibility(View.VISIBLE);
			} else {
				itemholder.iv_xuexiao_youhui.setVisibility(View.GONE);
			}
			if (list.get(position).getInt("icon_try") == 1) {
				itemholder.iv_xuexiao_shiting.setVisibility(View.VISIBLE);
			} else {
				itemholder.iv_xuexiao_shiting.setVisibility(View.GONE);
			}
			if (list.get(position).getInt("icon_heart") == 1) {
				itemholder.iv_xuexiao_shoucang
						.setImageResource(R.drawable.ic_shoucang2);
			} else {
				itemholder.iv_xuexiao_shoucang
						.setImageResource(R.drawable.ic_shoucang1);
			}

			// A new listener is set on every bind; it captures position and reads the id from list
			// when the tap happens.
			itemholder.l_zixun.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ZixunActivity.class);
					try {
						// 传机构id
						intent.putExtra("id",
								list.get(position).getString("id"));
						context.startActivity(intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});

			Bitmap bitmap_logo = imgload.loadBitmap(
					list.get(position).getString("logo_url"),
					new AsyncImageLoader.ImageCallback() {

						@Override
						public void imageLoaded(Bitmap image,
								String imageUrl) {
							// Runs later, possibly after the row has scrolled away; the lookup by
							// tag decides whether the bitmap still has a view to go to.
							ImageView tagview = (ImageView) listview
									.findViewWithTag(imageUrl);
							if (tagview != null) {
								tagview.setImageBitmap(UIUtils
										.toRoundBitmap(image));
							}
						}
					});

			if (bitmap_logo != null) {
				bitmap_logo = UIUtils.toRoundBitmap(bitmap_logo);
				itemholder.iv_xuexiao_logo.setImageBitmap(bitmap_logo);
			}
			else {
				itemholder.iv_xuexiao_logo
						.setImageResource(R.drawable.ic_fenlei1);
			}

			Bitmap bitmap = imgload.loadBitmap(
					list.get(position).getString("banner_url"),
					new AsyncImageLoader.ImageCallback() {

						@Override
						public void imageLoaded(Bitmap image,
								String imageUrl) {
							ImageView tagview = (ImageView) listview
									.findViewWithTag(imageUrl);
							// Skipped while isfling is set, so this callback does not draw banners
							// that finish mid-fling.
							if (tagview != null && image != null
									&& !isfling) {
								Matrix metrix = new Matrix();
								// The scale factor fits the bitmap's width to the screen: a
								// 1080-pixel screen and a 540x270 banner give df = 2.0 and a
								// 1080x540 view.
								float df = (float) screen_width
										/ (float) (image.getWidth());
								metrix.postScale(df, df);
								tagview.setImageMatrix(metrix);
								tagview.setLayoutParams(new RelativeLayout.LayoutParams(
										(int) (image.getWidth() * df),
										(int) (image.getHeight() * df)));
								tagview.setImageBitmap(image);
							}
						}
					});

			if (bitmap != null) {
				Matrix metrix = new Matrix();
				float df = (float) screen_width / (float) (bitmap.getWidth());
				metrix.postScale(df, df);
				itemholder.iv_xuexiao_xuanchuan.setImageMatrix(metrix);
				itemholder.iv_xuexiao_xuanchuan
						.setLayoutParams(new RelativeLayout.LayoutParams(
								(int) (bitmap.getWidth() * df),
								(int) (bitmap.getHeight() * df)));

				itemholder.iv_xuexiao_xuanchuan.setImageBitmap(bitmap);
			} else {
				// With no bitmap yet, the placeholder is scaled as if it were 600 pixels wide, so
				// a 1080-pixel screen gives 1080/600 = 1.8.
				Matrix metrix = new Matrix();
				float df = (float) screen_width / (float) (600);
				metrix.postScale(df, df);
				itemholder.iv_xuexiao_xuanchuan.setImageMatrix(metrix);

				itemholder.iv_xuexiao_xuanchuan
						.setImageResource(R.drawable.bg_demo);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Holds one row's child views so that findViewById runs only when a row is first inflated.
	 */
	class ItemHolder {
		ImageView iv_xuexiao_logo;
		TextView tv_xuexiao_kecheng;
		TextView tv_xuexiao_didian;
		TextView tv_xuexiao_juli;
		ImageView iv_xuexiao_shoucang;
		ImageView iv_xuexiao_huodong;
		ImageView iv_xuexiao_youhui;
		ImageView iv_xuexiao_shiting;
		RoundedImageView iv_xuexiao_xuanchuan;
		TextView tv_xuexiao_pinglun;
		RatingBar rb_pingfen;
		// 整个资讯布局
		LinearLayout l_zixun;
	}
}
