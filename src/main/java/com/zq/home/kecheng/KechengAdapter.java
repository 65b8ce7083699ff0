/*
 * Fills a scrolling list of course rows from JSON objects: course and school names, description,
 * age range, prices, rating and a round logo. Each row picks one of three price layouts from
 * is_disprice and price. Views are reused through an ItemHolder in each view's tag. Logos are
 * tagged with their url so the loader callback can find them across the visible rows of listview.
 */
package com.zq.home.kecheng;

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

public class KechengAdapter extends BaseAdapter{
	Context context;
	LayoutInflater inflater;
	List<JSONObject> list;
	ItemHolder itemholder;
	ScrollListview listview;
	public boolean isfling = false;
	public boolean isInit = false;
	AsyncImageLoader imgload;
	public KechengAdapter(Context context,List<JSONObject> list,ScrollListview listview) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.listview = listview;
		this.imgload = new AsyncImageLoader(context);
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
			convertView = inflater.inflate(R.layout.item_kecheng, null);
			convertView.setTag(itemholder);
			itemholder.iv_kecheng_logo = (ImageView) convertView.findViewById(R.id.iv_kecheng_logo);
			itemholder.tv_kecheng_kecheng = (TextView) convertView.findViewById(R.id.tv_kecheng_kecheng);
			itemholder.tv_kecheng_xuexiao = (TextView) convertView.findViewById(R.id.tv_kecheng_xuexiao);
			itemholder.tv_kecheng_age = (TextView) convertView.findViewById(R.id.tv_kecheng_age);
			itemholder.tv_kecheng_miaoshu = (TextView) convertView.findViewById(R.id.tv_kecheng_miaoshu);
			itemholder.tv_kecheng_yuanjia = (TextView) convertView.findViewById(R.id.tv_kecheng_yuanjia);
			itemholder.tv_kecheng_xianjia = (TextView) convertView.findViewById(R.id.tv_kecheng_xianjia);
			itemholder.rb_pingfen = (RatingBar) convertView.findViewById(R.id.rb_pingfen);
			itemholder.l_yuanjia = (LinearLayout) convertView.findViewById(R.id.l_yuanjia);
			itemholder.l_xianjia = (LinearLayout) convertView.findViewById(R.id.l_xianjia);
			itemholder.l_baojia = (LinearLayout) convertView.findViewById(R.id.l_baojia);
			itemholder.v_line = convertView.findViewById(R.id.v_line);
		}else{
			// A reused view brings its holder in its tag, so the twelve lookups above run once per
			// inflated view.
			itemholder = (ItemHolder) convertView.getTag();
		}
		try {
			itemholder.tv_kecheng_kecheng.setText(list.get(position).getString("p_name"));
			itemholder.tv_kecheng_xuexiao.setText(list.get(position).getString("name"));
			itemholder.tv_kecheng_miaoshu.setText(list.get(position).getString("p_des"));
			// The range joins age_s and age_e: "3" and "6" give 适合年龄段：3-6岁. Both fields are
			// required, and a missing one throws and skips the rest of the row.
			itemholder.tv_kecheng_age.setText("适合年龄段："+list.get(position).getString("age_s")+
					"-"+list.get(position).getString("age_e")+"岁");
			
			// Both prices are shown as raw strings, and the branch below decides which of their
			// layouts is visible.
			itemholder.tv_kecheng_yuanjia.setText(list.get(position).getString("price"));
			itemholder.tv_kecheng_xianjia.setText(list.get(position).getString("dis_price"));
			// no discount and no price: show the quote layout instead of prices
			if(list.get(position).getString("is_disprice").equals("0")&&list.get(position).getString("price").equals("0")){
				itemholder.l_yuanjia.setVisibility(View.GONE);
				itemholder.l_xianjia.setVisibility(View.GONE);
				itemholder.l_baojia.setVisibility(View.VISIBLE);
			}else if (list.get(position).getString("is_disprice").equals("0")) {
				itemholder.l_yuanjia.setVisibility(View.VISIBLE);
				itemholder.v_line.setVisibility(View.GONE);
				itemholder.l_xianjia.setVisibility(View.GONE);
				itemholder.l_baojia.setVisibility(View.GONE);
			}else{
				itemholder.l_yuanjia.setVisibility(View.VISIBLE);
				itemholder.v_line.setVisibility(View.VISIBLE);
				itemholder.l_xianjia.setVisibility(View.VISIBLE);
				itemholder.l_baojia.setVisibility(View.GONE);
			}
			// num_score_avg is optional and defaults to 0, an empty rating.
			itemholder.rb_pingfen.setRating((float) list.get(position).optDouble("num_score_avg", 0));
	    	// The url tag must be set before loadBitmap so the callback can find this view; a
	    	// recycled row takes the new url, so a late image for its old logo no longer matches.
	    	itemholder.iv_kecheng_logo.setTag(list.get(position).getString("logo_url"));
	    	Bitmap logo = imgload.loadBitmap(list.get(position).getString("logo_url"),
	    			new AsyncImageLoader.ImageCallback() {
						
						@Override
						public void imageLoaded(Bitmap image, String imageUrl) {
							// the view may have been recycled, so look it up by its url tag, in every
							// row, as several courses may share a logo
							for (int i = 0; i < listview.getChildCount(); i++) {
								ImageView img = (ImageView) listview.getChildAt(i).findViewWithTag(imageUrl);
				                if (img != null) {
				                	img.setImageBitmap(UIUtils.toRoundBitmap(image));
				                }
							}
						}
					});
	    	// When a bitmap comes back now it is rounded and shown at once; on null the
	    	// placeholder stays until the callback above sets the image.
	    	if(logo!=null){
	    		logo = UIUtils.toRoundBitmap(logo);
	    		itemholder.iv_kecheng_logo.setImageBitmap(logo);
	    	}else {
	    		itemholder.iv_kecheng_logo.setImageResource(R.drawable.ic_fenlei1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return convertView;
	}
	class ItemHolder{
		ImageView iv_kecheng_logo;
		TextView tv_kecheng_kecheng;
		TextView tv_kecheng_xuexiao;
		TextView tv_kecheng_age;
		TextView tv_kecheng_miaoshu;
		TextView tv_kecheng_yuanjia;
		TextView tv_kecheng_xianjia;
		RatingBar rb_pingfen;
		LinearLayout l_yuanjia;
		LinearLayout l_xianjia;
		LinearLayout l_baojia;
		View v_line;
	}
}
