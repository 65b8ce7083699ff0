/*
 * Fills a list of institution rows from JSON objects with name, address, score and a round logo.
 * The list is kept by reference, so later changes by the caller show up after
 * notifyDataSetChanged. Logos come from AsyncImageLoader. When loadBitmap returns a bitmap it is
 * shown at once. Otherwise a placeholder shows until the callback finds the ImageView by its url
 * tag in gridview.
 */
package com.zq.home.jingxuan;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zq.kplan.R;
import com.zq.task.AsyncImageLoader;
import com.zq.util.UIUtils;
import com.zq.view.zqListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JigouGridAdapter extends BaseAdapter{
	Context context;
	List<JSONObject> list;
	LayoutInflater inflater;
	ItemHolder itemholder;
	AsyncImageLoader imgloader;
	zqListView gridview;
	boolean isInit = false;
	public JigouGridAdapter(Context context,List<JSONObject> list,zqListView gridview) {
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.imgloader = new AsyncImageLoader(context);
		this.gridview = gridview;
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
			itemholder = new ItemHolder();
			convertView = inflater.inflate(R.layout.item_jigou, null);
			convertView.setTag(itemholder);
			itemholder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
			itemholder.tv_jigou = (TextView) convertView.findViewById(R.id.tv_jigou);
			itemholder.tv_jigou_des = (TextView) convertView.findViewById(R.id.tv_jigou_des);
			itemholder.rb_pingfen = (RatingBar) convertView.findViewById(R.id.rb_pingfen);
		}else{
			// A reused view brings its holder in its tag, so the four lookups above run once per
			// inflated view.
			itemholder = (ItemHolder) convertView.getTag();
		}
		try {
			itemholder.tv_jigou.setText(list.get(position).getString("name"));
			itemholder.tv_jigou_des.setText(list.get(position).getString("addr"));
			// score is optional and defaults to 0, an empty rating, while name, addr and logo_url
			// are required; a missing one throws and leaves the row's later fields unset.
			itemholder.rb_pingfen.setRating((float) list.get(position).optDouble("score", 0));
	    	// The url tag must be set before loadBitmap so the callback can find this view; a
	    	// recycled view takes the new row's url, so a late image for the old url no longer
	    	// matches it.
	    	itemholder.iv_logo.setTag(list.get(position).getString("logo_url"));
	    	Bitmap logo = imgloader.loadBitmap(list.get(position).getString("logo_url"),
	    			new AsyncImageLoader.ImageCallback() {
						
						@Override
						public void imageLoaded(Bitmap image, String imageUrl) {
							// the view may have been recycled, so look it up by its url tag
							ImageView img = (ImageView) gridview.findViewWithTag(imageUrl);
	                        
			                if (img != null) {
			                	img.setImageBitmap(UIUtils.toRoundBitmap(image));
			                }
						}
					});
	    	// When a bitmap comes back now it is rounded and shown; on null the placeholder stays
	    	// until the callback sets the image.
	    	if(logo!=null){
	    		logo = UIUtils.toRoundBitmap(logo);
	    		itemholder.iv_logo.setImageBitmap(logo);
	    	}else {
	    		itemholder.iv_logo.setImageResource(R.drawable.ic_fenlei1);
			}
		
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return convertView;
	}
	class ItemHolder{
		ImageView iv_logo;
		TextView tv_jigou;
		TextView tv_jigou_des;
		RatingBar rb_pingfen;
	}
}
