/*
 * Binds each trial-class JSON object to a row showing the class name, organization name, age range
 * and logo, and loads logos in the background. Rows are read by position from the list shared with
 * the activity. getItem and getItemId return no data, so callers read that list directly.
 */
package com.zq.person;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zq.kplan.R;
import com.zq.task.AsyncImageLoader;
import com.zq.view.ScrollListview;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShitingAdapter extends BaseAdapter {

	Context context;
	List<JSONObject> list;
	LayoutInflater inflater;
	/**
	 * Reassigned on each getView call to the holder of the row being bound.
	 */
	ItemHolder itemHolder;
	ScrollListview listview;
	AsyncImageLoader imgload;
	boolean isInit = false;

	public ShitingAdapter(Context mcontext, List<JSONObject> mlist, ScrollListview mlistview) {
		context = mcontext;
		list = mlist;
		listview = mlistview;
		inflater = LayoutInflater.from(mcontext);
		imgload = new AsyncImageLoader(mcontext);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		if (convertView == null) {
			itemHolder = new ItemHolder();
			convertView = inflater.inflate(R.layout.item_person_shiting, null);
			// The holder is kept in the view's tag so a recycled row can skip the findViewById
			// lookups.
			convertView.setTag(itemHolder);
			itemHolder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
			itemHolder.tv_kecheng = (TextView) convertView.findViewById(R.id.tv_kecheng);
			itemHolder.tv_xuexiao = (TextView) convertView.findViewById(R.id.tv_xuexiao);
			itemHolder.tv_age = (TextView) convertView.findViewById(R.id.tv_age);
		} else {
			itemHolder = (ItemHolder) convertView.getTag();
		}
		try {
			itemHolder.tv_kecheng.setText(list.get(position).getString("name"));
			itemHolder.tv_xuexiao.setText(list.get(position).getString("org_name"));
			// e.g. age_s 3 and age_e 6 give a label ending in "3-6岁". Any missing key throws and
			// ends binding at that point, and the fields after it keep the recycled row's old
			// values.
			itemHolder.tv_age.setText("适合年龄段：" +list.get(position).getString("age_s") +"-"
					+list.get(position).getString("age_e") +"岁");
			// Tagging the image view with its URL lets the callback find it; if the row has since
			// been reused for another URL, findViewWithTag finds nothing and the late bitmap is
			// dropped.
			itemHolder.iv_logo.setTag(list.get(position).getString("logo_url"));
			Bitmap image = imgload.loadBitmap(list.get(position).getString("logo_url"), new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap image, String imageUrl) {
					ImageView imageViewByTag = (ImageView) listview.findViewWithTag(imageUrl);
					if (imageViewByTag != null) {
						imageViewByTag.setImageBitmap(image);
					}
				}
			});
			// A null result means the bitmap will arrive later through the callback, so the
			// placeholder icon fills the gap until then.
			if (image != null) {
				itemHolder.iv_logo.setImageBitmap(image);
			} else {
				itemHolder.iv_logo.setImageResource(R.drawable.ic_fenlei1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	class ItemHolder {
		ImageView iv_logo;
		TextView tv_kecheng, tv_xuexiao, tv_age;
	}

}
