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

/**
 * A teacher's experience, one row per element of the "experience" array: its "time" and "content".
 */
public class TeacherInfoAdapter extends BaseAdapter {
	LayoutInflater inflater;
	ItemHolder itemHolder;
	List<JSONObject> list;
	public TeacherInfoAdapter(Context context,List<JSONObject> list){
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
			convertView=inflater.inflate(R.layout.item_teacher_job, null);
			convertView.setTag(itemHolder);
			itemHolder.tv_time=(TextView)convertView.findViewById(R.id.tv_time);
			itemHolder.tv_content=(TextView)convertView.findViewById(R.id.tv_content);
		}else{
			itemHolder=(ItemHolder)convertView.getTag();
		}
		try {
			itemHolder.tv_time.setText(list.get(position).getString("time"));
			itemHolder.tv_content.setText(list.get(position).getString("content"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}
	class ItemHolder{
		TextView tv_time,tv_content;
	}
}
