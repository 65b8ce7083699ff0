/*
 * Binds review rows from the shared list to item_pingjia views and reuses inflated rows through an
 * ItemHolder kept in the view tag. Each row shows nick, name and date, a rating parsed from the
 * score string, and the content block only when content is non-empty. A non-null bitmap returned
 * by AsyncImageLoader is drawn at once. Otherwise a placeholder is shown, and the callback later
 * draws into whichever view still carries the URL tag. Both paths round the image with
 * UIUtils.toRoundBitmap.
 */
package com.zq.product;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zq.kplan.R;
import com.zq.task.AsyncImageLoader;
import com.zq.util.UIUtils;
import com.zq.view.ScrollListview;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PingjiaAdapter extends BaseAdapter {
	Context context;
	List<JSONObject> list;
	LayoutInflater inflater;
	ItemHolder itemHolder;
	AsyncImageLoader imgloader;
	ScrollListview listview;
	/**
	 * Set by the activity while the list flings and cleared when it goes idle.
	 */
	boolean isfling = false;
	
	public PingjiaAdapter(Context context,List<JSONObject> list,
			ScrollListview listview) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		imgloader = new AsyncImageLoader(context);
		this.listview = listview;
	}
	
	@Override
	public int getCount() {
		// The count follows the activity's shared list.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A row is inflated only when no recycled view is offered; otherwise the holder from the
		// tag is reused.
		if(convertView==null){
			itemHolder = new ItemHolder();
			convertView = inflater.inflate(R.layout.item_pingjia, null);
			convertView.setTag(itemHolder);
			itemHolder.iv_logo = (ImageView)convertView.findViewById(R.id.iv_logo);
			itemHolder.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
			itemHolder.tv_addr = (TextView)convertView.findViewById(R.id.tv_addr);
			itemHolder.tv_huifu = (TextView)convertView.findViewById(R.id.tv_huifu);
			itemHolder.rb_pingfen = (RatingBar)convertView.findViewById(R.id.rb_pingfen);
			itemHolder.l_content = (LinearLayout)convertView.findViewById(R.id.l_content);
			itemHolder.tv_date = (TextView)convertView.findViewById(R.id.tv_date);
		}else{
			itemHolder = (ItemHolder)convertView.getTag();
		}
		try {
			itemHolder.tv_name.setText(list.get(position).getString("nick"));
			itemHolder.tv_addr.setText(list.get(position).getString("name"));
			itemHolder.tv_date.setText(list.get(position).getString("date"));
			// The score arrives as a string and is parsed to a float; for example, "4.5" sets a
			// rating of 4.5. A non-numeric score throws NumberFormatException, which is not a
			// JSONException.
			itemHolder.rb_pingfen.setRating(Float.valueOf(list.get(position).getString("score")));
			// Both branches set visibility because a recycled row may still carry the other state.
			if(list.get(position).getString("content").equals("")){
				itemHolder.l_content.setVisibility(View.GONE);
			}else{
				itemHolder.l_content.setVisibility(View.VISIBLE);
				itemHolder.tv_huifu.setText(list.get(position).getString("content"));
			}
			
			// The URL tag lets the async callback find this row's image view
			itemHolder.iv_logo.setTag(list.get(position).getString("head_url"));
			// A non-null return is drawn now; on null the placeholder stays until the callback
			// runs.
			Bitmap head = imgloader.loadBitmap(list.get(position).getString("head_url"), new AsyncImageLoader.ImageCallback() {
				
				@Override
				public void imageLoaded(Bitmap image, String imageUrl) {
					ImageView img = (ImageView)listview.findViewWithTag(imageUrl);
					// Checking both the view and the bitmap leaves the placeholder in place when a
					// row was recycled or no image came back.
					if(img!=null && image!=null){
						img.setImageBitmap(UIUtils.toRoundBitmap(image));
					}
				}
			});
			if(head!=null){
				head = UIUtils.toRoundBitmap(head);
				itemHolder.iv_logo.setImageBitmap(head);
			}else{
				itemHolder.iv_logo.setImageResource(R.drawable.ic_fenlei1);
			}
			
		} catch (JSONException e) {
			// A missing key stops binding partway, so later views keep their recycled contents.
			e.printStackTrace();
		}
		return convertView;
	}
	
	class ItemHolder{
		ImageView iv_logo;
		TextView tv_name;
		TextView tv_addr;
		TextView tv_huifu;
		RatingBar rb_pingfen;
		LinearLayout l_content;
		TextView tv_date;
	}
}
