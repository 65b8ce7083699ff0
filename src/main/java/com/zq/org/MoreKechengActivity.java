/*
 * Lists product rows for the intent's id page by page and opens ProductActivity for a tapped row.
 * init builds the adapter over list, registers refresh and load-more listeners, and runs the first
 * KechengTask. Each task reads the shared page field in doInBackground against Url.org_product. In
 * onPostExecute it closes the indicators and overlay, then appends the parsed array, replacing the
 * list for page 0. A failed load lowers page again so a retry requests the same page.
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
import com.zq.home.kecheng.KechengAdapter;
import com.zq.kplan.R;
import com.zq.product.ProductActivity;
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

public class MoreKechengActivity extends Activity {
	ScrollListview listView;
	LinearLayout l_top;
	KechengAdapter adapter;
	Context context;
	String id;
	AsyncImageLoader imgload;
	/**
	 * Backing rows for KechengAdapter, changed only on the UI thread in onPostExecute.
	 */
	List<JSONObject> list = new ArrayList<JSONObject>();
	RelativeLayout l_loading;
	ImageView iv_loading;
	LinearLayout l_nodata;
	ImageView iv_nodata;
	/**
	 * Zero-based page index; 0 means the list is replaced rather than extended.
	 */
	int page = 0;
	Animation loading_anim;
	int start_index;
	int end_index;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_org_morekecheng);
		l_top = (LinearLayout) findViewById(R.id.l_top);
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.KITKAT) {
			l_top.setVisibility(View.GONE);
		} else {
			l_top.setVisibility(View.GONE);
		}
		// Runs after setContentView, since init looks up views from that layout.
		init();
	}

	public void init() {
		context = this;
		id = getIntent().getExtras().getString("id");
		l_loading = (RelativeLayout) findViewById(R.id.l_loading);
		loading_anim = AnimationUtils.loadAnimation(context,
				R.anim.overloading);
		l_loading.setVisibility(View.VISIBLE);
		iv_loading = (ImageView) findViewById(R.id.iv_loading);
		Animation rotate = AnimationUtils.loadAnimation(context,
				R.anim.roloading);
		iv_loading.startAnimation(rotate);
		listView = (ScrollListview) findViewById(R.id.listview);
		l_nodata = (LinearLayout) findViewById(R.id.l_nodata);
		iv_nodata = (ImageView) findViewById(R.id.iv_nodata);

		// isInit is set false by both listeners before a request; the first request runs with the
		// adapter's initial value.
		adapter = new KechengAdapter(context, list, listView);
		listView.setAdapter(adapter);
		listView.setOnLoadMoreListener(new PullBothListview.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// page changes before execute so the background request uses it; a failed load
				// steps it back in onPostExecute.
				page++;
				adapter.isInit = false;
				ToastUtils.ShowInfoMessage("more");
				new KechengTask().execute();
			}
		});
		listView.setOnRefreshListener(new PullRefreshListview.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Setting page to 0 before execute makes the task clear the old rows when the
				// reply arrives.
				page = 0;
				adapter.isInit = false;
				ToastUtils.ShowInfoMessage("refresh");
				new KechengTask().execute();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long itemId) {
				Intent intent = new Intent(context, ProductActivity.class);
				try {
					ToastUtils.ShowInfoMessage(""+position);
					// The item's "pid" is sent as "id" and its own "id" as "cid"; position minus
					// one gives the list index, so position 3 uses list.get(2).
					intent.putExtra("id", list.get(position - 1).getString("pid"));
					intent.putExtra("cid", list.get(position - 1).getString("id"));
					context.startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		new KechengTask().execute();
	}

	/**
	 * Fades the overlay and removes it after 200 ms; the visibility check stops a second call from
	 * replaying the animation.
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

	class KechengTask extends AsyncTask<String, Object, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The list's refresh indicator starts only when rows already exist, because the first
			// load shows the full-screen overlay.
			if (list.size() != 0) {
				listView.onRefreshStart();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				// A timeout is caught and returns null; onPostExecute then only closes the overlay
				// and steps the page back.
				result = HttpRequest.sendGetFormMessage(Url.org_product + "?id=" + id + "&page=" + page, "utf-8");
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Closed first so the pull indicators stop on every outcome, including a null reply.
			listView.onRefreshComplete();
			listView.onLoadMoreComplete();
			overfinished();
			JSONArray jarray = null;
			// The null check sits outside the try, so a timeout skips parsing and only the page
			// rollback below runs.
			if (result != null) {
				// Clearing happens before parsing, so on page 0 a malformed reply leaves the list
				// empty; the catch notifies the adapter.
				if (page == 0) {
					list.clear();
				}
				try {
					ToastUtils.ShowInfoMessage(result);
					jarray = new JSONArray(result);
					for (int i = 0; i < jarray.length(); i++) {
						list.add(jarray.getJSONObject(i));
					}
					adapter.notifyDataSetChanged();

					// After a good parse, an empty list shows the looping no-data animation; any
					// rows hide that panel.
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
				} catch (JSONException e) {
					e.printStackTrace();
					adapter.notifyDataSetChanged();
					// Page 0 is never lowered, so a failed refresh keeps page at 0 and a later
					// load-more requests page 1.
					if (page > 0) {
						page--;
					}
				}
			} else if (page > 0) {
				page--;
			}
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with onPageStart in onResume to time the "morekecheng" page.
		MobclickAgent.onPageEnd("morekecheng");
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("morekecheng");
		MobclickAgent.onResume(this);
	}
}
