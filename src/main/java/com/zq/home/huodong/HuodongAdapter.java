/*
 * Binds each record in list, one JSON object per row, into an item_huodong row. Each row shows the
 * name, org_name, address and time_e fields, a focus icon, a type label and a join count, plus a
 * promotional image and a round logo. Both images go through AsyncImageLoader: a bitmap it returns
 * at once is shown directly; otherwise a placeholder is shown and the callback later finds the row
 * by tag. Each ImageView's tag is set to its image URL before loading, so the callback only draws
 * into a view still showing that URL. The promotional image is scaled so that its width matches
 * the screen width measured in the constructor.
 */
package com.zq.home.huodong;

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
import com.zq.util.UIUtils;
import com.zq.view.ScrollListview;
import com.zq.view.imageview.RoundedImageView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HuodongAdapter extends BaseAdapter
{
	Context context;
	LayoutInflater inflater;
	List<JSONObject> list;
	ScrollListview listView;
	AsyncImageLoader imgload ;
	int screen_width;
	ItemHolder itemHolder;
	public boolean isInit = false;
	boolean isfling = false;

	/**
	 * context must be an Activity, because the cast reads the default display's width in pixels,
	 * which is kept in screen_width for image scaling.
	 */
	public HuodongAdapter(Context context, List<JSONObject> list, ScrollListview listview)
	{
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.listView = listview;
		imgload = new AsyncImageLoader(context) ;
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		screen_width = dm.widthPixels;
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// The holder is kept in a shared field but used only within this call; each row's own
		// holder lives in its view tag.
		if (convertView == null)
		{
			itemHolder = new ItemHolder();
			convertView = inflater.inflate(R.layout.item_huodong, null);
			convertView.setTag(itemHolder);
			itemHolder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
			itemHolder.tv_kecheng = (TextView) convertView.findViewById(R.id.tv_kecheng);
			itemHolder.tv_xuexiao = (TextView) convertView.findViewById(R.id.tv_xuexiao);
			itemHolder.tv_dizhi = (TextView) convertView.findViewById(R.id.tv_dizhi);
			itemHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			itemHolder.iv_focus = (ImageView) convertView.findViewById(R.id.iv_focus);
			itemHolder.iv_xuanchuan = (RoundedImageView) convertView.findViewById(R.id.iv_xuanchuan);
			itemHolder.iv_xuanchuan.setCornerRadius(10);
			itemHolder.iv_xuanchuan.setBorderWidth(0);
			itemHolder.tv_type = (TextView) convertView.findViewById(R.id.tv_huodong_type);
			itemHolder.tv_join = (TextView) convertView.findViewById(R.id.tv_join);
		}
		else
		{
			itemHolder = (ItemHolder) convertView.getTag();
		}
		try
		{
			itemHolder.tv_kecheng.setText(list.get(position).getString("name"));
			itemHolder.tv_xuexiao.setText(list.get(position).getString("org_name"));
			itemHolder.tv_dizhi.setText(list.get(position).getString("address"));
			itemHolder.tv_date.setText(list.get(position).getString("time_e"));
			// Tags are set before loading so that findViewWithTag in the callbacks, which compares
			// with equals, matches only views whose row still shows the same URL; a recycled row
			// that now shows another URL is skipped.
			itemHolder.iv_xuanchuan.setTag(list.get(position).getString("img"));
			itemHolder.iv_logo.setTag(list.get(position).getString("logo_url"));
			// An is_focus of 1 shows the ic_shoucang2 icon, and any other value shows
			// ic_shoucang1.
			if (list.get(position).getInt("is_focus") == 1)
			{
				itemHolder.iv_focus.setImageResource(R.drawable.ic_shoucang2);
			}
			else
			{
				itemHolder.iv_focus.setImageResource(R.drawable.ic_shoucang1);
			}
			// type is 1-based: type 1 takes the first entry of the huodong_type array.
			itemHolder.tv_type.setText(context.getResources().getStringArray(R.array.huodong_type)[list.get(position).getInt("type") - 1]);
			itemHolder.tv_join.setText("已有" + list.get(position).getString("total_join") + "人参加");
			// A non-null return is a bitmap available now; null means the callback fires later,
			// when loading ends.
			Bitmap bitmap = imgload.loadBitmap(list.get(position).getString("img"), new AsyncImageLoader.ImageCallback()
			{
				public void imageLoaded(Bitmap image, String imageUrl)
				{
					ImageView imageview = (ImageView) listView.findViewWithTag(imageUrl);
					if (imageview != null && image != null && !isfling)
					{
						Matrix matrix = new Matrix();
						// Like the cached path below, the scale fits the bitmap's real width to the
						// screen.
						float scale = screen_width / (float)image.getWidth();
						matrix.postScale(scale, scale);
						imageview.setImageMatrix(matrix);
						imageview.setLayoutParams(new RelativeLayout.LayoutParams((int) (image.getWidth() * scale), (int) (image.getHeight() * scale)));
						imageview.setImageBitmap(image);
					}
				}
			});
			if (bitmap != null)
			{
				Matrix matrix = new Matrix();
				// Example: a 1080-pixel-wide screen and a 540-pixel-wide bitmap give a scale of 2,
				// so the view is sized 1080 pixels wide and twice the bitmap's height.
				float scale = screen_width / (float)bitmap.getWidth();
				matrix.postScale(scale, scale);
				itemHolder.iv_xuanchuan.setImageMatrix(matrix);
				itemHolder.iv_xuanchuan.setLayoutParams(new RelativeLayout.LayoutParams((int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale)));
				itemHolder.iv_xuanchuan.setImageBitmap(bitmap);
			}
			else 
			{
				Matrix matrix = new Matrix();
				// The placeholder is scaled by screen width over 600, so a 1200-pixel screen gives
				// a scale of 2.
				float scale = screen_width / 600f;
				matrix.postScale(scale, scale);
				itemHolder.iv_xuanchuan.setImageMatrix(matrix);
				itemHolder.iv_xuanchuan.setImageResource(R.drawable.bg_demo) ;
			}
			Bitmap bitmap_icon = imgload.loadBitmap(list.get(position).getString("logo_url"), new AsyncImageLoader.ImageCallback()
			{
				public void imageLoaded(Bitmap image, String imageUrl)
				{
					// The logo view's tag is the logo URL, set above.
					ImageView imageview = (ImageView) listView.findViewWithTag(imageUrl);
					if (imageview != null)
					{
						imageview.setImageBitmap(UIUtils.toRoundBitmap(image));
					}
				}
			});
			if (bitmap_icon != null)
			{
				// The round version is made on every bind, whether or not the bitmap came back at
				// once.
				bitmap_icon =  UIUtils.toRoundBitmap(bitmap_icon) ;
				itemHolder.iv_logo.setImageBitmap(bitmap_icon);
			}
			else
			{
				// ic_fenlei1 shows until the callback supplies the logo.
				itemHolder.iv_logo.setImageResource(R.drawable.ic_fenlei1) ;
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return convertView;
	}

	class ItemHolder
	{
		ImageView iv_logo ;
		TextView tv_kecheng, tv_xuexiao, tv_dizhi, tv_date;
		ImageView iv_focus;
		RoundedImageView iv_xuanchuan;
		TextView tv_type;
		TextView tv_join;
	}
}
