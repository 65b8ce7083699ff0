/*
 * Renders organisation rows from JSON objects, putting the name and address into text views. The
 * logo comes either from a file cache named by the MD5 of its URL or from AsyncImageLoader. The
 * ImageView is tagged with the URL so the loader callback can find the right row in the zqListView
 * after recycling.
 */
package com.zq.org;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zq.kplan.R;
import com.zq.task.AsyncImageLoader;
import com.zq.util.Common;
import com.zq.util.FileUtils;
import com.zq.util.MD5Utils;
import com.zq.view.zqListView;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FenxiaoAdapter extends BaseAdapter {
	LayoutInflater inflater;
	/**
	 * Shared scratch holder, reassigned on each getView call; it is only meaningful within that
	 * call.
	 */
	ItemHolder itemHolder;
	Context context;
	List<JSONObject> list;
	AsyncImageLoader imgload;
	zqListView listview;
	public FenxiaoAdapter(Context context,List<JSONObject> list,zqListView listview){
		this.context=context;
		this.list=list;
		inflater=LayoutInflater.from(context);
		this.listview=listview;
		imgload=new AsyncImageLoader(context);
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
			convertView=inflater.inflate(R.layout.item_jigou_fenxiao, null);
			convertView.setTag(itemHolder);
			itemHolder.iv_logo=(ImageView)convertView.findViewById(R.id.iv_logo);
			itemHolder.tv_xuexiao=(TextView)convertView.findViewById(R.id.tv_xuexiao);
			itemHolder.tv_xuexiao_des=(TextView)convertView.findViewById(R.id.tv_xuexiao_des);
		}else{
			itemHolder=(ItemHolder)convertView.getTag();
		}
		try {
			itemHolder.tv_xuexiao.setText(list.get(position).getString("name"));
			itemHolder.tv_xuexiao_des.setText(list.get(position).getString("addr"));
			// Tagging with the URL lets the callback find this image through
			// listview.findViewWithTag. If the row has been reused for another URL by then, no
			// view matches and the bitmap is not shown.
			itemHolder.iv_logo.setTag(list.get(position).getString("logo_url"));
			File file = new File(Common.PATH+Common.CACHE_PATH, MD5Utils.MD5(list.get(position).getString("logo_url")));
			if(!file.exists()||list.get(position).getString("logo_url").equals("")){
				imgload.loadBitmap(list.get(position).getString("logo_url"), new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap image, String imageUrl) {
						ImageView imagev = (ImageView) listview.findViewWithTag(imageUrl);
						if (imagev != null) {
							imagev.setImageBitmap(image);
						}					
					}
				});
				// Placeholder shown until the callback sets the loaded bitmap.
				itemHolder.iv_logo.setImageResource(R.drawable.ic_fenlei1);
			}else{
				// Cache hit: the file name is the same MD5 of logo_url that the existence check
				// used.
				Bitmap b=FileUtils.readBitmap(Common.PATH+Common.CACHE_PATH, MD5Utils.MD5(list.get(position).getString("logo_url"))); 
				itemHolder.iv_logo.setImageBitmap(b);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}
	class ItemHolder{
		ImageView iv_logo;
		TextView tv_xuexiao,tv_xuexiao_des;
	}

}
