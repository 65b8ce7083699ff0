/*
 * Binds a list of JSON records to rows of R.layout.item_zixun, one row per list element. Each row
 * shows the nick, name, content and date text, an optional answer block, and a round avatar.
 * getView reuses recycled rows through an ItemHolder kept in the view's tag, then fills it from
 * the record at that position. Avatars come from a disk file named by the MD5 of head_url when
 * that file exists; otherwise they come from AsyncImageLoader, whose callback finds the target row
 * in the list view by its URL tag.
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
import android.widget.TextView;

import com.zq.kplan.R;
import com.zq.task.AsyncImageLoader;
import com.zq.util.Common;
import com.zq.util.FileUtils;
import com.zq.util.MD5Utils;
import com.zq.util.UIUtils;
import com.zq.view.ScrollListview;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ZixunAdapter extends BaseAdapter {
	List<JSONObject> list;
	AsyncImageLoader imgloader;
	ScrollListview listview;

	Context context;
	LayoutInflater inflater;
	/**
	 * Holds the row currently being bound. It is reassigned on every getView call, so it only has
	 * meaning inside that call.
	 */
	ItemHolder itemHolder;

	boolean isfling = false;

	public ZixunAdapter(Context context, List<JSONObject> list,
			ScrollListview listview) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		imgloader = new AsyncImageLoader(context);
		this.listview = listview;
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
		if (convertView == null) {
			// First use of this row view: inflate it, look up its child views once and keep them
			// in the tag so recycled rows skip findViewById.
			itemHolder = new ItemHolder();
			convertView = inflater.inflate(R.layout.item_zixun, null);
			convertView.setTag(itemHolder);
			itemHolder.iv_logo = (ImageView) convertView
					.findViewById(R.id.iv_logo);
			itemHolder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			itemHolder.tv_addr = (TextView) convertView
					.findViewById(R.id.tv_addr);
			itemHolder.tv_huifu = (TextView) convertView
					.findViewById(R.id.tv_huifu);
			itemHolder.l_answer = (LinearLayout) convertView
					.findViewById(R.id.l_answer);
			itemHolder.tv_answer = (TextView) convertView
					.findViewById(R.id.tv_answer);
			itemHolder.tv_date = (TextView) convertView
					.findViewById(R.id.tv_date);
		} else {
			itemHolder = (ItemHolder) convertView.getTag();
		}
		try {
			itemHolder.tv_name.setText(list.get(position).getString("nick"));
			itemHolder.tv_addr.setText(list.get(position).getString("name"));
			itemHolder.tv_huifu
					.setText(list.get(position).getString("content"));
			itemHolder.tv_date.setText(list.get(position).getString("date"));
			// An empty answer string collapses the whole answer block with GONE. Otherwise the
			// block is shown, which also restores a recycled row that was hidden before.
			if (list.get(position).getString("answer").equals("")) {
				itemHolder.l_answer.setVisibility(View.GONE);
			} else {
				itemHolder.l_answer.setVisibility(View.VISIBLE);
				itemHolder.tv_answer.setText(list.get(position).getString(
						"answer"));
			}
			// Tagging the ImageView with its URL lets the async callback find the row by URL. A
			// recycled row retagged for another record no longer matches an older URL.
			itemHolder.iv_logo.setTag(list.get(position).getString("head_url"));
			File imgfile = new File(Common.PATH + Common.CACHE_PATH,
					MD5Utils.MD5(list.get(position).getString("head_url")));
			if (imgfile.exists()) {

				Bitmap b = FileUtils.readBitmap(Common.PATH + Common.CACHE_PATH,
						MD5Utils.MD5(list.get(position).getString("head_url")));
				b = UIUtils.toRoundBitmap(b);
				itemHolder.iv_logo.setImageBitmap(b);
			} else {
				// The placeholder set below shows until the download finishes. The callback then
				// rounds the bitmap, sets it on whichever view still carries that URL, and asks
				// the list to redraw.
				imgloader.loadBitmap(list.get(position).getString("head_url"),
						new AsyncImageLoader.ImageCallback() {

							@Override
							public void imageLoaded(Bitmap image,
									String imageUrl) {
								ImageView img = (ImageView) listview
										.findViewWithTag(imageUrl);

								if (img != null && image != null) {

									img.setImageBitmap(UIUtils
											.toRoundBitmap(image));

									ZixunAdapter.this.notifyDataSetChanged();

								}

							}
						});
				itemHolder.iv_logo.setImageResource(R.drawable.ic_fenlei1);
			}

		} catch (JSONException e) {
			// A missing key stops binding at that field; the exception is only printed and the row
			// is still returned.
			e.printStackTrace();
		}
		return convertView;
	}

	class ItemHolder {
		ImageView iv_logo;
		TextView tv_name;
		TextView tv_addr;
		TextView tv_huifu;
		LinearLayout l_answer;
		TextView tv_answer;
		TextView tv_date;

	}
}
