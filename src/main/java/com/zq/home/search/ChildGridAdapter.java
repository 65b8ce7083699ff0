package com.zq.home.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zq.kplan.R;

import org.json.JSONArray;

/**
 * The sub-categories of one category: one cell per element, showing its name.
 */
public class ChildGridAdapter extends BaseAdapter {
	LayoutInflater inflater;
	JSONArray array;

	public ChildGridAdapter(Context context, JSONArray array) {
		this.inflater = LayoutInflater.from(context);
		this.array = array;
	}

	@Override
	public int getCount() {
		return array.length();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_text, null);
		}
		((TextView) convertView).setText(array.optJSONObject(position).optString("name"));
		return convertView;
	}
}
