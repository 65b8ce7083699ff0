/*
 * Lists messages from JSON objects, showing each title and the date cut at its first space. Rows
 * reuse an ItemHolder kept in the view tag.
 */
package com.zq.org;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zq.kplan.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageAdapter extends BaseAdapter {
	LayoutInflater inflater;
	ItemHolder itemHolder;
	Context context;
	List<JSONObject> list;
	ListView listview;
	public MessageAdapter(Context context,List<JSONObject> list,ListView listview){
		this.context=context;
		this.list=list;
		this.listview=listview;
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
			convertView=inflater.inflate(R.layout.item_moremessage, null);
			convertView.setTag(itemHolder);
			itemHolder.tv_message=(TextView)convertView.findViewById(R.id.tv_message);
			itemHolder.tv_date=(TextView)convertView.findViewById(R.id.tv_date);
		}else{
			itemHolder=(ItemHolder)convertView.getTag();
		}
		try {
			itemHolder.tv_message.setText(list.get(position).getString("title"));
			String date=list.get(position).getString("date");
			// keep only the day part when a time follows
			int space=date.indexOf(" ");
			// indexOf returns -1 when there is no space, so the whole string is kept; a leading
			// space yields an empty date.
			itemHolder.tv_date.setText(space<0?date:date.substring(0, space));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}
	class ItemHolder{
		TextView tv_message,tv_date;
	}

}
