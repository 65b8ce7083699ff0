/*
 * Builds a paged, pull-to-refresh, multi-column list of works for one category, fetched as JSON
 * arrays from a server. initView inflates the layout once, wires the refresh, scroll and click
 * listeners and starts the first ZuopinTask; later calls return the same view. Each ZuopinTask
 * posts the category, page and name filter; when it returns, it clears the shared list if page is
 * 0, appends the new entries, notifies the adapter and hides the loading overlay through
 * overfinished. Refresh, search and reaching the list end each set page, and the first two also
 * set name, before starting a task.
 */
package com.zq.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zq.kplan.R;
import com.zq.task.AsyncImageLoader;
import com.zq.task.HttpRequest;
import com.zq.util.JsonUtils;
import com.zq.util.ToastUtils;
import com.zq.util.Url;
import com.zq.view.extra.MultiColumnPullToRefreshListView;
import com.zq.view.internal.PLA_AbsListView;
import com.zq.view.internal.PLA_AdapterView;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZuopinView {
	Context context;
	View v;
	LayoutInflater inflater;
	AsyncImageLoader imgload;
	ZuopinAdapter adapter;
	 MultiColumnPullToRefreshListView listView;
	 List<JSONObject> list = new ArrayList<JSONObject>();
	 /**
	  * ch is the category sent to the server; name is the filter, "-1" until a refresh sets it to
	  * "" or search sets a given value.
	  */
	 String ch,name="-1";
	 /**
	  * Page 0 means the next result replaces the list; higher pages append.
	  */
	 int page = 0;
	 /**
	  * Written by onScroll and read when scrolling stops to decide whether the end was reached.
	  */
	 int firstItem;
	 int visibleCount;
	 int totalCount;
	 int start_index, end_index;
	 /**
	  * True only while a task is in flight; only the scroll trigger checks it, so refresh and
	  * search can start overlapping tasks.
	  */
	 boolean isloading=false;
	 private int displayWidth;
	 private int displayHeight;
	 LinearLayout l_nodata;
	 ImageView iv_nodata;
	 LinearLayout l_layout;
	 Animation loading_anim;
	 RelativeLayout l_loading;
	 ImageView iv_loading;
	 
	public ZuopinView(Context c) {
		this.context = c;
		inflater = LayoutInflater.from(c);
		imgload = new AsyncImageLoader(c);
	}

	/**
	 * search and the task's result handling use fields set here, so this must run before them.
	 */
	public View initView(int type) {
		if (v!=null) {
			return v;
		}
		// The category is sent one-based: type 0 becomes "1".
		ch = (type+1)+"";
		
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		displayWidth = dm.widthPixels;
		displayHeight = dm.heightPixels;
		
		v = inflater.inflate(R.layout.v_zuopin_show, null);
		l_loading = (RelativeLayout) v.findViewById(R.id.l_loading);
		loading_anim = AnimationUtils.loadAnimation(context, R.anim.overloading);
		// The overlay shows from the start and is hidden by overfinished after a task returns.
		l_loading.setVisibility(View.VISIBLE);
		iv_loading = (ImageView) v
				.findViewById(R.id.iv_loading);
		Animation animation = AnimationUtils.loadAnimation(context,
				R.anim.roloading);
		iv_loading.startAnimation(animation);
		l_nodata = (LinearLayout) v.findViewById(R.id.l_nodata);
		iv_nodata = (ImageView) v.findViewById(R.id.iv_nodata);
		listView = (MultiColumnPullToRefreshListView) v.findViewById(R.id.listview);
		adapter = new ZuopinAdapter(context, list, listView);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new MultiColumnPullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				page=0;
				name = "";
				new ZuopinTask().execute();
			}
		});
		listView.setOnScrollListener(new PLA_AbsListView.OnScrollListener() {
			public void onScrollStateChanged(PLA_AbsListView view,
					int scrollState) {
				// 2: fling, 0: idle
				if (scrollState == 2) {
					adapter.isfling = true;
				} else if (scrollState == 0) {
					adapter.isfling = false;
					// reached the end of the list: load the next page
					if ((firstItem + visibleCount) >= totalCount && !isloading) {
						// Example: first visible 0, 10 visible, 10 in total gives 10 >= 10, so
						// page goes from 0 to 1 and the next page is appended.
						page++;
						new ZuopinTask().execute();
					}
				}
			}

			public void onScroll(PLA_AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				firstItem = firstVisibleItem;
				visibleCount = visibleItemCount;
				totalCount = totalItemCount;
				start_index = firstVisibleItem;
				end_index = firstVisibleItem + visibleItemCount;
			}

		});
		
		listView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(context, HuodongZuopinActivity.class);
				try {
					// One is subtracted from position to get the list index, so position 1 opens
					// the first entry.
					intent.putExtra("draw_no", list.get(position-1).getString("user_no"));
					context.startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		
		new ZuopinTask().execute();
		return v;
	}
	/**
	 * Plays the exit animation and hides the overlay 200 ms later; the visibility check keeps
	 * later tasks from replaying it once it is gone.
	 */
	public void overfinished(){
		if (l_loading.getVisibility()!=View.GONE) {
			l_loading.startAnimation(loading_anim);
			new Handler().postDelayed(new Runnable(){
				public void run() {
					l_loading.setVisibility(View.GONE);
				}
			}, 200);
		}
	}

	/**
	 * Resetting page to 0 makes the filtered result replace the current list.
	 */
	public void search(String name){
		this.name = name;
		page = 0;
		new ZuopinTask().execute();
	}
	class ZuopinTask extends AsyncTask<String, Object, String> {

		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Set on the UI thread before the request starts, so a scroll stop during the request
			// does not start another page.
			isloading = true;
		}

		@Override
		protected String doInBackground(String... params) {
			// Stays null when the request times out, which onPostExecute treats as a failed page.
			String reString = null;
			try {
				reString = HttpRequest.sendPostFormMessage(
						JsonUtils.DrawListJson(ch,page,name), Url.draw_list, "utf-8");
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
			}
			
			return reString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The loading flag clears before parsing. A null result from a timeout still ends the
			// refresh and the overlay, but it leaves the list as it was.
			isloading = false;
			listView.onRefreshComplete();
			try {
				if (result!=null) {
					ToastUtils.ShowInfoMessage(result);
					JSONArray array = new JSONArray(result);
					if (page == 0)
						list.clear();
					for (int i = 0; i < array.length(); i++)
						list.add(array.getJSONObject(i));
					adapter.notifyDataSetChanged();
					// An empty list after a load shows the no-data view with its frame animation
					// started.
					if (list.size() == 0) {
						l_nodata.setVisibility(View.VISIBLE);
						AnimationDrawable animloading = (AnimationDrawable) context.getResources().getDrawable(
								R.drawable.nodataanim); 
						iv_nodata.setBackgroundDrawable(animloading);
						animloading.start();
					} else {
						l_nodata.setVisibility(View.GONE);
					}
				} else if (page > 0) {
					// the failed page is asked for again on the next scroll
					page--;
				}
			} catch (JSONException e) {
				// A reply that is not a JSON array also rolls the page back, as a timeout does.
				e.printStackTrace();
				if (page > 0)
					page--;
			}
			overfinished();
		}
	}
}
