/*
 * Adapts a list of JSON objects into rows that show each object's "name". The selected row is
 * shaded gray and the rest white, and the trailing arrow image is hidden on the first row. Row
 * views are recycled through an ItemHolder stored as each view's tag.
 */
package com.zq.home.xuexiao;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zq.kplan.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FenleiAdapter1 extends BaseAdapter {
	Context context;
	List<JSONObject> list;
	LayoutInflater inflater;
	/**
	 * -1 matches no position, so no row is highlighted until setSelect is called.
	 */
	int mSelect = -1;
	ItemHolder itemHolder;

	public FenleiAdapter1(Context context, List<JSONObject> list) {
		super();
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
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

	/**
	 * Only records the index; rows repaint with the new highlight on their next getView, such as
	 * after notifyDataSetChanged.
	 */
	public void setSelect(int position) {
		mSelect = position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			itemHolder = new ItemHolder();
			convertView = inflater.inflate(R.layout.item_fenlei1, null);
			convertView.setTag(itemHolder);
			itemHolder.l_item = (RelativeLayout) convertView
					.findViewById(R.id.l_item);
			itemHolder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			itemHolder.iv_more = (ImageView) convertView
					.findViewById(R.id.iv_more);
		}
		else {
			itemHolder = (ItemHolder) convertView.getTag();
		}

		// An object without "name" throws before the background and arrow are set, so that
		// recycled row keeps whatever state it last had.
		try {
			itemHolder.tv_name.setText(list.get(position).getString("name"));
			if (mSelect == position) {
				itemHolder.l_item.setBackgroundResource(R.drawable.bg_gray);
			}
			else {
				itemHolder.l_item.setBackgroundResource(R.drawable.bg_white);
			}
			if (position == 0) {
				// INVISIBLE, unlike GONE, still reserves the arrow's space in the row layout.
				itemHolder.iv_more.setVisibility(View.INVISIBLE);
			}
			else {
				itemHolder.iv_more.setVisibility(View.VISIBLE);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return convertView;
	}

	class ItemHolder {
		RelativeLayout l_item;
		TextView tv_name;
		ImageView iv_more;
	}
}
