/*
 * Fills a zqGridView with at most four teacher cells, each showing a name and an avatar from the
 * item_teacher3 layout. Cells are recycled through an ItemHolder stored in the view's tag. An
 * avatar available at once from AsyncImageLoader is set directly. Otherwise a placeholder is shown
 * until the callback finds the image view by its header_url tag. Unlike the list adapters, images
 * are set as delivered, without rounding.
 */
package com.zq.org;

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
import com.zq.view.zqGridView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TeacherListAdapter3 extends BaseAdapter {

	Context context;
	LayoutInflater inflater;
	List<JSONObject> list;
	AsyncImageLoader imgload;
	zqGridView gridview;
	/**
	 * Reassigned on each getView call, so it refers to the cell currently being bound.
	 */
	ItemHolder itemHolder;

	public TeacherListAdapter3(final Context context,
			List<JSONObject> list, zqGridView gridview) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.gridview = gridview;
		imgload = new AsyncImageLoader(context);
	}

	@Override
	public int getCount() {
		// Caps the grid at four cells. For example, 10 teachers give 4 cells, 2 give 2, and an
		// empty list gives none.
		return Math.min(list.size(), 4);
	}

	@Override
	public Object getItem(int position) {
		// Every position yields a null item and an id of 0.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			itemHolder = new ItemHolder();
			convertView = inflater.inflate(R.layout.item_teacher3,
					null);
			convertView.setTag(itemHolder);
			itemHolder.iv_teacher_head = (ImageView) convertView.findViewById(R.id.iv_head);
			itemHolder.tv_teacher_name = (TextView) convertView.findViewById(R.id.tv_name);
		} else {
			itemHolder = (ItemHolder) convertView.getTag();
		}
		
		try {
		itemHolder.tv_teacher_name.setText(list.get(position).getString("name"));
		// The URL tag must be set before loading, because the callback looks up the cell by this
		// value.
		itemHolder.iv_teacher_head.setTag(list.get(position).getString("header_url"));
		Bitmap bit = imgload.loadBitmap(list.get(position).getString("header_url"),new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Bitmap image, String imageUrl) {
				// Null when no visible cell still carries this URL; with duplicate URLs, only the
				// first matching cell is updated.
				ImageView img = (ImageView) gridview.findViewWithTag(imageUrl);
				if (img != null) {
					img.setImageBitmap(image);
				}
			}
		});
		if (bit != null) {
			itemHolder.iv_teacher_head.setImageBitmap(bit);// 需要的Bitmap
		} else {
			itemHolder.iv_teacher_head.setImageResource(R.drawable.ic_fenlei1);// 给个默认的
		}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return convertView;
	}

	class ItemHolder {
		public TextView tv_teacher_name;
		public ImageView iv_teacher_head;
	}
}
