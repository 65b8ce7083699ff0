/*
 * Binds course rows from JSON objects: name, age range, original price and discounted price. It
 * then picks which price blocks to show from is_disprice and price. Views are reused through an
 * ItemHolder stored as the view tag.
 */
package com.zq.org;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zq.kplan.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class KechengListAdapter extends BaseAdapter {
	LayoutInflater inflater;
	ItemHolder itemHolder;
	Context context;
	List<JSONObject> list;
	public KechengListAdapter(Context context,List<JSONObject> list){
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
			convertView=inflater.inflate(R.layout.item_jigou_kecheng, null);
			convertView.setTag(itemHolder);
			itemHolder.tv_kecheng=(TextView)convertView.findViewById(R.id.tv_kecheng);
			itemHolder.tv_age=(TextView)convertView.findViewById(R.id.tv_age);
			itemHolder.tv_yuanjia=(TextView)convertView.findViewById(R.id.tv_yuanjia);
			itemHolder.tv_xianjia=(TextView)convertView.findViewById(R.id.tv_xianjia);
			itemHolder.r_yuanjia=(RelativeLayout)convertView.findViewById(R.id.r_yuanjia);
			itemHolder.r_xianjia=(LinearLayout)convertView.findViewById(R.id.r_xianjia);
			itemHolder.l_baojia=(LinearLayout)convertView.findViewById(R.id.l_baojia);
			itemHolder.v_line=convertView.findViewById(R.id.v_line);
		}else{
			itemHolder=(ItemHolder)convertView.getTag();
		}
		try {
			itemHolder.tv_kecheng.setText(list.get(position).getString("p_name"));
			itemHolder.tv_age.setText(list.get(position).getString("age_s")+"岁～"+list.get(position).getString("age_e")+"岁");
			// Only the original price gets the ￥ prefix; dis_price is shown as received.
			itemHolder.tv_yuanjia.setText("￥"+list.get(position).getString("price"));
			itemHolder.tv_xianjia.setText(list.get(position).getString("dis_price"));
			
			// There are three cases. When is_disprice is 0 and price is exactly the string "0",
			// only l_baojia shows. When is_disprice is 0 and the price is another value such as
			// "120", only the original price shows. Any other is_disprice, e.g. 1, shows both
			// prices and the v_line divider.
			if(list.get(position).getInt("is_disprice")==0&&list.get(position).getString("price").equals("0")){
				// Every branch sets all four views, because a recycled row may still carry another
				// course's visibility.
				itemHolder.r_xianjia.setVisibility(View.GONE);
				itemHolder.r_yuanjia.setVisibility(View.GONE);
				itemHolder.v_line.setVisibility(View.GONE);
				itemHolder.l_baojia.setVisibility(View.VISIBLE);
			}else if(list.get(position).getInt("is_disprice")==0){
				itemHolder.r_yuanjia.setVisibility(View.VISIBLE);
				itemHolder.v_line.setVisibility(View.GONE);
				itemHolder.r_xianjia.setVisibility(View.GONE);
				itemHolder.l_baojia.setVisibility(View.GONE);
			}else{
				itemHolder.r_yuanjia.setVisibility(View.VISIBLE);
				itemHolder.v_line.setVisibility(View.VISIBLE);
				itemHolder.r_xianjia.setVisibility(View.VISIBLE);
				itemHolder.l_baojia.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}
	class ItemHolder{
		TextView tv_kecheng,tv_age,tv_yuanjia,tv_xianjia;
		RelativeLayout r_yuanjia;
		LinearLayout r_xianjia,l_baojia;
		View v_line;
	}
}
