package com.zq.home.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zq.kplan.R;

import java.util.List;

import org.json.JSONObject;

/**
 * The search history: one row per {"name": keyword}. It keeps the caller's list, so the caller
 * adds or clears rows there and then calls notifyDataSetChanged.
 */
public class SearchAdapter extends ArrayAdapter<JSONObject> {
	public SearchAdapter(Context context, List<JSONObject> list) {
		super(context, R.layout.item_text, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv_name = (TextView) super.getView(position, convertView, parent);
		tv_name.setText(getItem(position).optString("name"));
		return tv_name;
	}
}
