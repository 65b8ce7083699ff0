/*
 * Binds the caller's list of JSON records to item_person_huodong rows, each showing name, address
 * and date text plus a logo. The list is held by reference, so entries the owner appends or clears
 * show up after notifyDataSetChanged. Each row's ImageView is tagged with its logo URL. The image
 * loader's callback later finds the view by that tag in the shared ScrollListview, so a row that
 * has since been rebound to another URL is left alone.
 */
package com.zq.person;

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
import com.zq.view.ScrollListview;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HuodongAdapter extends BaseAdapter {
	Context context ;
	List<JSONObject> list ;
	LayoutInflater inflater ;
	ItemHolder itemHolder ;
	AsyncImageLoader imgload ;
	boolean isInit = false ;
	ScrollListview listview ;
	
	public HuodongAdapter(Context context , List<JSONObject> list,ScrollListview listview){
		this.context = context ;
		this.list = list ;
		this.listview = listview ;
		inflater = LayoutInflater.from(context) ;
		imgload = new AsyncImageLoader(context) ;
		
	}

	@Override
	public int getCount() {
		// The count reads the shared list directly, so it changes only when the owner edits that
		// list.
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
		// A new row gets a fresh holder stored as its tag, and a recycled row reuses that holder,
		// so findViewById runs only once per inflated view.
		if(convertView == null){
			
			itemHolder = new ItemHolder() ;
			convertView = inflater.inflate(R.layout.item_person_huodong, null) ;
			convertView.setTag(itemHolder) ;
			
			itemHolder.iv_logo = (ImageView)convertView.findViewById(R.id.iv_logo) ;
			itemHolder.tv_kecheng = (TextView)convertView.findViewById(R.id.tv_kecheng) ;
			itemHolder.tv_dizhi = (TextView)convertView.findViewById(R.id.tv_dizhi) ;
			itemHolder.tv_date = (TextView)convertView.findViewById(R.id.tv_date) ;
			
			
		}else{
			itemHolder = (ItemHolder)convertView.getTag() ;
		}
		try {
			// getString throws when a key is missing. The texts are set before the logo, so a
			// record without logo_url still shows its name, address and date.
			itemHolder.tv_kecheng.setText(list.get(position).getString("name"));
			itemHolder.tv_dizhi.setText(list.get(position).getString("address"));
			itemHolder.tv_date.setText(list.get(position).getString("date"));
			itemHolder.iv_logo.setTag(list.get(position).getString("logo_url")) ;
			Bitmap logo = imgload.loadBitmap(list.get(position).getString("logo_url"), new AsyncImageLoader.ImageCallback() {
				
				@Override
				public void imageLoaded(Bitmap image, String imageUrl) {
					ImageView img = (ImageView) listview.findViewWithTag(imageUrl);
					if(img != null){
						img.setImageBitmap(image) ;
					}
				}
			}) ;
			// A bitmap returned at once is shown now; on null the placeholder is drawn until the
			// callback supplies the real image.
			if(logo != null){
				itemHolder.iv_logo.setImageBitmap(logo);
			}else{
				itemHolder.iv_logo.setImageResource(R.drawable.ic_fenlei1) ;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return convertView;
	}
	class ItemHolder{
		ImageView iv_logo ;
		TextView tv_kecheng ;
		TextView tv_dizhi ;
		TextView tv_date ;
	}

}
