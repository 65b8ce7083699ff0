package com.zq.product;

import android.content.Context;

import com.zq.org.KechengListAdapter;

import java.util.List;

import org.json.JSONObject;

/**
 * The organisation's courses to choose from before writing a review. The rows of Url.score_product
 * have the shape of the organisation's course rows, so they are shown as KechengListAdapter shows them.
 */
public class PingjiaKechengAdapter extends KechengListAdapter {
	public PingjiaKechengAdapter(Context context,List<JSONObject> list){
		super(context, list);
	}
}
