/*
 * Lists the activities the signed-in user has joined, page by page with pull-to-refresh and
 * load-more, and opens the activity detail screen for a tapped row. init binds a
 * WodeHuodongAdapter to the activity-owned list and starts HuodongTask. The shared page counter
 * drives each request: it resets to 0 on refresh, advances on load-more and steps back when a
 * fetch yields null. Results replace or extend the list, then the loading overlay is dismissed and
 * the empty-state view shown if no rows are left.
 */
package com.zq.person;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.zq.huodong.HuodongXiangxiActivity;
import com.zq.kplan.R;
import com.zq.task.AsyncImageLoader;
import com.zq.task.HttpRequest;
import com.zq.user.UserInfo;
import com.zq.util.MD5Utils;
import com.zq.util.Url;
import com.zq.view.PullBothListview;
import com.zq.view.PullRefreshListview;
import com.zq.view.ScrollListview;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的活动
 */
public class WodehuodongActivity extends Activity {

	Context context;
	LinearLayout l_top;
	RelativeLayout l_loading;
	ImageView iv_loading;
	Animation loading_anim;
	ScrollListview listview;
	WodeHuodongAdapter adapter;
	LinearLayout l_nodata;
	ImageView iv_nodata;
	AsyncImageLoader imgloader;
	/**
	 * Visible row range from onScroll, with start inclusive and end exclusive.
	 */
	int start_index, end_index;
	// 页码
	int page = 0;
	/**
	 * The same instance the adapter reads, so any change needs notifyDataSetChanged on the UI
	 * thread.
	 */
	List<JSONObject> list = new ArrayList<JSONObject>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v_person_wodehuodong);
		l_top = (LinearLayout) findViewById(R.id.l_top);
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.KITKAT) {
			l_top.setVisibility(View.GONE);
		} else {
			l_top.setVisibility(View.GONE);
		}
		init();
	}

	public void init() {
		context = this;
		imgloader = new AsyncImageLoader(context);
		l_loading = (RelativeLayout) findViewById(R.id.l_loading);
		loading_anim = AnimationUtils.loadAnimation(context, R.anim.overloading);
		// Shown from the start; overfinished removes it when the first response arrives.
		l_loading.setVisibility(View.VISIBLE);
		iv_loading = (ImageView) findViewById(R.id.iv_loading);
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.roloading);
		iv_loading.startAnimation(anim);
		listview = (ScrollListview) findViewById(R.id.listview);
		l_nodata = (LinearLayout) findViewById(R.id.l_nodata);
		iv_nodata = (ImageView) findViewById(R.id.iv_nodata);
		adapter = new WodeHuodongAdapter(context, list, listview);
		listview.setAdapter(adapter);
		listview.setOnRefreshListener(new PullRefreshListview.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Page 0 makes onPostExecute drop the old rows before adding new ones.
				page = 0;
				new HuodongTask().execute();
			}
		});
		listview.setOnLoadMoreListener(new PullBothListview.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Incremented before the fetch; a null response undoes it, e.g. a failing page 3
				// returns to 2, so the next attempt retries page 3.
				page++;
				new HuodongTask().execute();
			}
		});
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				listview.onScrollStateChanged(view, scrollState);
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// Rebinding the visible rows when scrolling settles requests their logos
					// again.
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				listview.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				start_index = firstVisibleItem;
				// e.g. firstVisibleItem 10 with 4 visible rows gives 10 and 14.
				end_index = firstVisibleItem + visibleItemCount;
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent it = new Intent(context, HuodongXiangxiActivity.class);
				try {
					// Positions are treated as one past list indices, so position 1 reads
					// list.get(0); only f_activity_id is passed on, as extra "id".
					it.putExtra("id", list.get(position - 1).getString("f_activity_id"));
					context.startActivity(it);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		new HuodongTask().execute();
	}

	// 加载圈
	public void overfinished() {
		// Skips the animation once the overlay is gone, so repeated completions do nothing.
		if (l_loading.getVisibility() != View.GONE) {
			l_loading.startAnimation(loading_anim);
			// The 200 ms delay lets the exit animation run before the overlay is hidden.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					l_loading.setVisibility(View.GONE);
				}
			}, 200);
		}
	}

	class HuodongTask extends AsyncTask<String, Object, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				// user_auth is built by passing the stored password joined with the user id
				// through MD5Utils.MD5. page is read when the background thread runs, and a
				// timeout or a missing field yields null.
				result = HttpRequest.sendGetFormMessage(Url.join_activity + "?user_id=" + UserInfo.userinfo.getString("id") + "&page=" + page +
						"&user_auth=" + MD5Utils.MD5(UserInfo.userinfo.getString("password") + UserInfo.userinfo.getString("id")), "utf-8");
			} catch (SocketTimeoutException e1) {
				e1.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			// Both list indicators stop, regardless of which gesture launched the fetch.
			listview.onRefreshComplete();
			listview.onLoadMoreComplete();
			overfinished();
			if (response != null) {
				try {
					JSONArray result = new JSONArray(response);
					// The first page replaces the list; any later page appends to it.
					if (page == 0) {
						list.clear();
					}
					for (int i = 0; i < result.length(); i++) {
						list.add(result.getJSONObject(i));
					}
					adapter.notifyDataSetChanged();
					// The empty view appears only when the merged list has no rows, and it is
					// hidden again as soon as any row exists.
					if (list.size() == 0) {
						l_nodata.setVisibility(View.VISIBLE);
					} else {
						l_nodata.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (page > 0) {
				// Undoes the load-more increment; at page 0 there is nothing to undo.
				page--;
			}
		}
	}

	/**
	 * The View parameter matches a click-handler signature; the method closes this screen.
	 */
	public void leftbutton(View v) {
		finish();
	}

	// 友盟统计
	@Override
	protected void onPause() {
		super.onPause();
		// Ends the "wodehuodong" page before pausing the session, the reverse of the order used in
		// onResume.
		MobclickAgent.onPageEnd("wodehuodong");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("wodehuodong");
		MobclickAgent.onResume(this);
	}
}
