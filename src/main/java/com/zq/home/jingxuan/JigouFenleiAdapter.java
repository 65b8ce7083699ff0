/*
 * Shows a fixed grid of eight category cells, each pairing an icon from Common.fenlei_id with a
 * label from Common.type_list. Views are reused through an ItemHolder kept in each view's tag.
 */
package com.zq.home.jingxuan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zq.kplan.R;
import com.zq.util.Common;

import org.json.JSONException;

public class JigouFenleiAdapter extends BaseAdapter{
	LayoutInflater inflater;
	Context context;
	ItemHolder itemholder;
	public JigouFenleiAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		// Always eight cells, so fenlei_id needs at least eight icons and type_list at least seven
		// entries.
		return 8;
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
			itemholder = new ItemHolder();
			convertView = inflater.inflate(R.layout.item_fenlei, null);
			convertView.setTag(itemholder);
			itemholder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
			itemholder.tv_fenlei = (TextView) convertView.findViewById(R.id.tv_fenlei);
		}else{
			// A reused view brings its holder in its tag, so findViewById runs only once per
			// inflated view.
			itemholder = (ItemHolder) convertView.getTag();
		}
		itemholder.iv_logo.setImageResource(Common.fenlei_id[position]);
		// Positions 0 to 6 take the name of the type_list entry at the same index, so position 2
		// shows the name of entry 2.
		if(position!=7){
			try {
				itemholder.tv_fenlei.setText(Common.type_list.getJSONObject(position).getString("name"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			// the last cell stands for all categories
			itemholder.tv_fenlei.setText("所有分类");
		}
		return convertView;
	}
	class ItemHolder{
		ImageView iv_logo;
		TextView tv_fenlei;
	}
}
