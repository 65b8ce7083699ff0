package com.zq.home.xuexiao;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.zq.kplan.R;

/**
 * One text row per string of a filter array (ages, areas, ratings, activity types).
 */
public class StringArrayAdapter extends ArrayAdapter<String> {
	public StringArrayAdapter(Context context, String[] items) {
		super(context, R.layout.item_text, items);
	}
}
