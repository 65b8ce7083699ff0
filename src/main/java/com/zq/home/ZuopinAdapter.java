/*
 * Feeds a multi-column list with one card per JSON entry, showing a picture plus name, vote count,
 * age and number. getView reuses a holder stored as the row's tag and tags the image view with the
 * picture URL. It then reads the picture from a cache file named by the MD5 of that URL, or asks
 * the async loader for it and shows a scaled placeholder meanwhile. The loader callback looks the
 * target view up by that URL tag in the list view, so a row recycled to another URL is not found
 * and keeps its new picture. Every bitmap is scaled so its width becomes half the screen width
 * less 20 pixels.
 */
package com.zq.home;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.DisplayMetrics;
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
import com.zq.util.ToastUtils;
import com.zq.view.extra.MultiColumnPullToRefreshListView;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ZuopinAdapter extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	/**
	 * The caller's list itself, read by position on each bind; the caller changes it and then
	 * notifies this adapter.
	 */
	List<JSONObject> list;
	AsyncImageLoader imgloader;
	MultiColumnPullToRefreshListView listview;
	
	/**
	 * Screen size is captured once in the constructor and used for every scale computation.
	 */
	private int displayWidth;
	private int displayHeight;
	boolean isfling = false;
	
	public ZuopinAdapter(Context c, List<JSONObject> list,MultiColumnPullToRefreshListView listview) {
		this.context = c;
		inflater = LayoutInflater.from(c);
		this.list = list;
		this.imgloader = new AsyncImageLoader(c);
		this.listview = listview;
		
		// The cast means the context passed in must be an Activity, or construction throws
		// ClassCastException.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		displayWidth = dm.widthPixels;
		displayHeight = dm.heightPixels;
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
	/**
	 * Scratch holder for the row currently being bound, replaced on every getView call.
	 */
	ItemHolder itemHolder;
	class ItemHolder{
		ImageView iv_zuopin;
		TextView tv_name,tv_toupiao,tv_date,tv_no;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			itemHolder = new ItemHolder();
			convertView = inflater.inflate(R.layout.item_zuopin, null);
			convertView.setTag(itemHolder);
			itemHolder.iv_zuopin = (ImageView) convertView.findViewById(R.id.iv_zuopin);
			itemHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			itemHolder.tv_toupiao = (TextView) convertView.findViewById(R.id.tv_toupiao);
			itemHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			itemHolder.tv_no = (TextView) convertView.findViewById(R.id.tv_no);
		}else{
			itemHolder = (ItemHolder) convertView.getTag();
		}
		
		
		// getString throws JSONException when a key is missing, and the catch then skips the rest
		// of this row's binding.
		try {
			// The tag is set before any loading so the callback can find this view by URL, and a
			// recycled row's old tag is overwritten.
			itemHolder.iv_zuopin.setTag(list.get(position).getString("f_path_pic"));
			// Cache files live under Common.PATH plus Common.CACHE_PATH, named by the MD5 hash of
			// the picture URL.
			File imageFile = new File(Common.PATH+Common.CACHE_PATH, MD5Utils.MD5(list.get(position).getString("f_path_pic")));
			if (imageFile.exists()) {
				Bitmap b = FileUtils.readSmallBitmap(Common.PATH+Common.CACHE_PATH, MD5Utils.MD5(list.get(position).getString("f_path_pic")));
				Matrix matrix = new Matrix();
				if (b != null) {
					// Example: on a 1080-pixel-wide screen the target is 1080/2-20 = 520, so a
					// 260-wide bitmap gets scale 2.0 and both sides double; displayWidth/2 is
					// integer division, so 1081 also gives 520.
					int w = b.getWidth();
					int h = b.getHeight();
					// scale to half the screen width minus a margin
					float scale = (displayWidth/2-20)/(float) w;
					matrix.postScale(scale, scale);
					Bitmap newbm = Bitmap.createBitmap(b, 0, 0, b.getWidth(),
							b.getHeight(), matrix, true);
					itemHolder.iv_zuopin.setImageBitmap(newbm);
				}
				
			}else {
					imgloader.loadBitmap(list.get(position).getString("f_path_pic"), new AsyncImageLoader.ImageCallback(){
				        @Override
				        public void imageLoaded(Bitmap image,String imageUrl) {
				            // Null when no row in the list view still carries this URL as its tag.
				            ImageView img = (ImageView) listview.findViewWithTag(imageUrl);
				            if(img != null && image != null){
				            	Matrix matrix = new Matrix();
								int w = image.getWidth();
								int h = image.getHeight();
								float scale = (displayWidth/2-20)/(float) w;
								matrix.postScale(scale, scale);
				            	Bitmap newbm = Bitmap.createBitmap(image,0, 0, image.getWidth(),image.getHeight(), matrix, true);
				            	ToastUtils.ShowInfoMessage(newbm.getWidth()+","+scale);
				            	img.setImageBitmap(newbm);
				            }
				        }
					});
				// placeholder image until the real one is loaded
				Bitmap b = BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_demo);
				Matrix matrix = new Matrix();
				int w = b.getWidth();
				int h = b.getHeight();
				float scale = (displayWidth/2-20)/(float) w;
				matrix.postScale(scale, scale);
				Bitmap newbm = Bitmap.createBitmap(b, 0, 0, b.getWidth(),b.getHeight(), matrix, true);
				itemHolder.iv_zuopin.setImageBitmap(newbm);
				
				
			}
			// The vote, age and number labels wrap the raw strings with fixed Chinese text.
			itemHolder.tv_name.setText(list.get(position).getString("user_name"));
			itemHolder.tv_toupiao.setText(list.get(position).getString("user_votes")+"票");
			itemHolder.tv_date.setText("年龄:"+list.get(position).getString("age")+"岁");
			itemHolder.tv_no.setText("编号:"+list.get(position).getString("user_no"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return convertView;
	}


	
}
