/*
 * Binds activity rows from JSON objects into a recycled item layout, showing the name, an age
 * range, the start time and the fee. Views are reused through an ItemHolder kept as the view tag.
 */
package com.zq.org;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zq.kplan.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HuodongListAdapter extends BaseAdapter {
	LayoutInflater inflater;
	ItemHolder itemHolder;
	Context context;
	List<JSONObject> list;
	public HuodongListAdapter(Context context,List<JSONObject> list){
		this.context=context;
		this.list=list;
		inflater=LayoutInflater.from(context);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			itemHolder=new ItemHolder();
			convertView=inflater.inflate(R.layout.item_jigou_huodong, null);
			convertView.setTag(itemHolder);
			itemHolder.tv_huodong=(TextView)convertView.findViewById(R.id.tv_huodong);
			itemHolder.tv_age=(TextView)convertView.findViewById(R.id.tv_age);
			itemHolder.tv_date=(TextView)convertView.findViewById(R.id.tv_date);
			itemHolder.tv_price=(TextView)convertView.findViewById(R.id.tv_price);
		}else{
			itemHolder=(ItemHolder)convertView.getTag();
		}
		try {
			itemHolder.tv_huodong.setText(list.get(position).getString("name"));
			// The age range joins age_s and age_e with the 岁 unit; for example, 3 and 6 give
			// 3岁～6岁.
			itemHolder.tv_age.setText(list.get(position).getString("age_s")+"岁～"+list.get(position).getString("age_e")+"岁");
			itemHolder.tv_date.setText(list.get(position).getString("time_s"));
			itemHolder.tv_price.setText(list.get(position).getString("fee"));
			// The fee text is filled in, but the price view is hidden on every row.
			itemHolder.tv_price.setVisibility(View.GONE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}
	class ItemHolder{
		TextView tv_huodong,tv_age,tv_date,tv_price;
	}
}
