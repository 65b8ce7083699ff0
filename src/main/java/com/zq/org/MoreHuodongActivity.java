/*
 * Shows a paged list of JSON rows for the intent's id, with pull-to-refresh, load-more, and a tap
 * that opens HuodongXiangxiActivity. init wires the views and listeners and starts the first
 * HuodongTask. Each task fetches Url.org_activity for the current page in the background, then on
 * the UI thread refills list and notifies the adapter. The listeners set the shared page field
 * before each execute, and onPostExecute steps it back when a load fails.
 */
package com.zq.org;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.zq.home.huodong.HuodongAdapter;
import com.zq.huodong.HuodongXiangxiActivity;
import com.zq.kplan.R;
import com.zq.task.AsyncImageLoader;
import com.zq.task.HttpRequest;
import com.zq.util.ToastUtils;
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

public class MoreHuodongActivity extends Activity {
	ScrollListview listView;
	LinearLayout l_top;
	HuodongAdapter adapter;
	Context context;
	String id;
	AsyncImageLoader imgload;
	/**
	 * Rows shown by the adapter; only onPostExecute changes it, and it then calls
	 * notifyDataSetChanged.
	 */
	List<JSONObject> list = new ArrayList<JSONObject>();
	RelativeLayout l_loading;
	ImageView iv_loading;
	LinearLayout l_nodata;
	ImageView iv_nodata;
	/**
	 * Zero-based page number sent as the page query parameter.
	 */
	int page = 0;
	Animation loading_anim;
	int start_index;
	int end_index;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_org_morehuodong);
		l_top = (LinearLayout) findViewById(R.id.l_top);
		// Both branches hide the top bar, so it is gone on every SDK level.
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.KITKAT) {
			l_top.setVisibility(View.GONE);
		} else {
			l_top.setVisibility(View.GONE);
		}
		init();
	}

	public void init() {
		context = this;
		// The launching intent must carry extras; its "id" string goes into every request URL.
		id = getIntent().getExtras().getString("id");
		l_loading = (RelativeLayout) findViewById(R.id.l_loading);
		loading_anim = AnimationUtils.loadAnimation(context,
				R.anim.overloading);
		// The overlay starts visible with a spinning icon and stays until overfinished runs after
		// the first response.
		l_loading.setVisibility(View.VISIBLE);
		iv_loading = (ImageView) findViewById(R.id.iv_loading);
		Animation rotate = AnimationUtils.loadAnimation(context,
				R.anim.roloading);
		iv_loading.startAnimation(rotate);
		listView = (ScrollListview) findViewById(R.id.listview);
		l_nodata = (LinearLayout) findViewById(R.id.l_nodata);
		iv_nodata = (ImageView) findViewById(R.id.iv_nodata);

		adapter = new HuodongAdapter(context, list, listView);
		listView.setAdapter(adapter);
		listView.setOnLoadMoreListener(new PullBothListview.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// page is raised before the task starts, so doInBackground reads the new value;
				// onPostExecute rolls it back if the request fails.
				page++;
				adapter.isInit = false;
				ToastUtils.ShowInfoMessage("more");
				new HuodongTask().execute();
			}
		});
		listView.setOnRefreshListener(new PullRefreshListview.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Resetting to 0 makes onPostExecute clear list, so the fresh first page replaces
				// the old rows instead of being appended.
				page = 0;
				adapter.isInit = false;
				ToastUtils.ShowInfoMessage("refresh");
				new HuodongTask().execute();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long itemId) {
				Intent intent = new Intent(context, HuodongXiangxiActivity.class);
				try {
					// Row position is one past the list index: tapping position 1 reads
					// list.get(0), and all four extras come from that item.
					intent.putExtra("id", list.get(position - 1).getString("id"));
					intent.putExtra("logo_url", list.get(position - 1).getString("logo_url"));
					intent.putExtra("time_s", list.get(position - 1).getString("time_s"));
					intent.putExtra("total_join", list.get(position - 1).getString("total_join"));
					context.startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		new HuodongTask().execute();
	}

	/**
	 * Plays the exit animation and hides the overlay 200 ms later; once it is hidden, later calls
	 * do nothing.
	 */
	public void overfinished() {
		if (l_loading.getVisibility() != View.GONE) {
			l_loading.startAnimation(loading_anim);
			Handler mHandler = new Handler();
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					l_loading.setVisibility(View.GONE);
				}
			}, 200);
		}
	}
	
	public void leftbutton(View v) {
		finish();
	}

	class HuodongTask extends AsyncTask<String, Object, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// On the first load list is empty and the overlay shows progress, so the list's own
			// indicator starts only when rows exist.
			if (list.size() != 0) {
				listView.onRefreshStart();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				// Returns null on a socket timeout, and onPostExecute then leaves list as it is.
				result = HttpRequest.sendGetFormMessage(Url.org_activity + "?id=" + id + "&page=" + page, "utf-8");
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Indicators and overlay close before parsing, so they stop whether the reply is null,
			// malformed or valid.
			listView.onRefreshComplete();
			listView.onLoadMoreComplete();
			overfinished();
			JSONArray jarray = null;
			try {
				if (result != null) {
					// Cleared before parsing, so a malformed page-0 reply leaves list empty; on
					// later pages, objects parsed before a bad element stay.
					if (page == 0) {
						list.clear();
					}
					ToastUtils.ShowInfoMessage(result);
					jarray = new JSONArray(result);
					for (int i = 0; i < jarray.length(); i++) {
						list.add(jarray.getJSONObject(i));
					}
					adapter.notifyDataSetChanged();

					// The no-data animation appears only when nothing at all is listed; an empty
					// later page keeps existing rows visible.
					if (list.size() == 0) {
						l_nodata.setVisibility(View.VISIBLE);
						AnimationDrawable animloading = null;
						animloading = (AnimationDrawable) context
								.getResources().getDrawable(
										R.drawable.nodataanim);
						iv_nodata.setBackgroundDrawable(animloading);
						animloading.start();
					} else {

						l_nodata.setVisibility(View.GONE);
					}
				} else if (page > 0) {
					// Example: load-more raised page from 1 to 2 and the request timed out, so
					// page returns to 1 and the next load-more asks for 2 again.
					page--;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				adapter.notifyDataSetChanged();
				if (page > 0) {
					page--;
				}
			}
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Ends the "morehuodong" page timing started in onResume.
		MobclickAgent.onPageEnd("morehuodong");
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("morehuodong");
		MobclickAgent.onResume(this);
	}
}
