/*
 * Shows a paged list of message rows for the intent's id and opens NewsActivity with the tapped
 * row's id. init sets up the overlay, the adapter over list, and refresh and load-more listeners,
 * then runs the first MessageTask. The task requests Url.news with the shared page value on a
 * background thread. On the UI thread it stops the indicators, refills or extends list, and
 * toggles the no-data panel. Unlike the other list screens, no adapter flag is reset before a
 * request.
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

public class MoreMessageActivity extends Activity {
	ScrollListview listView;
	LinearLayout l_top;
	MessageAdapter adapter;
	Context context;
	String id;
	AsyncImageLoader imgload;
	/**
	 * Shared between the adapter and MessageTask; onPostExecute appends to it and then notifies
	 * the adapter.
	 */
	List<JSONObject> list = new ArrayList<JSONObject>();
	RelativeLayout l_loading;
	ImageView iv_loading;
	LinearLayout l_nodata;
	ImageView iv_nodata;
	/**
	 * Page requested next, starting at 0; load-more raises it, refresh resets it, and failed loads
	 * lower it again.
	 */
	int page = 0;
	Animation loading_anim;
	int start_index;
	int end_index;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_org_moremessage);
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
		// Extras must be present; the "id" string is sent with every page request.
		id = getIntent().getExtras().getString("id");
		l_loading = (RelativeLayout) findViewById(R.id.l_loading);
		loading_anim = AnimationUtils.loadAnimation(context,
				R.anim.overloading);
		// Visible until the first response, when overfinished fades it out.
		l_loading.setVisibility(View.VISIBLE);
		iv_loading = (ImageView) findViewById(R.id.iv_loading);
		Animation rotate = AnimationUtils.loadAnimation(context,
				R.anim.roloading);
		iv_loading.startAnimation(rotate);
		listView = (ScrollListview) findViewById(R.id.listview);
		l_nodata = (LinearLayout) findViewById(R.id.l_nodata);
		iv_nodata = (ImageView) findViewById(R.id.iv_nodata);

		adapter = new MessageAdapter(context, list, listView);
		listView.setAdapter(adapter);
		listView.setOnLoadMoreListener(new PullBothListview.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Incremented before execute so the request reads the new page; undone in
				// onPostExecute when the request fails.
				page++;
				ToastUtils.ShowInfoMessage("more");
				new MessageTask().execute();
			}
		});
		listView.setOnRefreshListener(new PullRefreshListview.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Page 0 tells onPostExecute to drop the old rows before adding the reply.
				page = 0;
				ToastUtils.ShowInfoMessage("refresh");
				new MessageTask().execute();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long itemId) {
				Intent intent = new Intent(context, NewsActivity.class);
				try {
					// The row at position 1 maps to list.get(0); NewsActivity uses this id to
					// fetch the full message.
					intent.putExtra("id", list.get(position - 1).getString("id"));
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		new MessageTask().execute();
	}

	/**
	 * Animates the overlay out and hides it 200 ms later; after it is hidden the check skips the
	 * work.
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

	class MessageTask extends AsyncTask<String, Object, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// With an empty list only the overlay shows progress; otherwise the list's refresh
			// indicator starts.
			if (list.size() != 0) {
				listView.onRefreshStart();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				result = HttpRequest.sendGetFormMessage(Url.news + "?id=" + id + "&page=" + page, "utf-8");
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Indicators and overlay close before the result is checked, so they stop on success
			// and on failure.
			listView.onRefreshComplete();
			listView.onLoadMoreComplete();
			overfinished();
			// A null result means the request timed out and nothing was parsed.
			if (result != null) {
				try {
					JSONArray jarray = null;
					// Cleared inside the try before parsing; on page 0 a bad reply leaves list
					// empty, and the catch notifies the adapter.
					if (page == 0) {
						list.clear();

					}
					ToastUtils.ShowInfoMessage(result);
					jarray = new JSONArray(result);

					for (int i = 0; i < jarray.length(); i++) {
						list.add(jarray.getJSONObject(i));
					}
					adapter.notifyDataSetChanged();

					// An empty list after a good parse shows the animated no-data image; otherwise
					// the panel is hidden.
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
					// Notifying here keeps the view in step with list, which may already have been
					// cleared or partly filled.
					adapter.notifyDataSetChanged();
					if (page > 0) {
						page--;
					}
				}
			} else if (page > 0) {
				// Example: page 3 times out, page becomes 2, and the next load-more asks for 3
				// again.
				page--;
			}
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Closes the "moremessage" page timing opened in onResume.
		MobclickAgent.onPageEnd("moremessage");
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("moremessage");
		MobclickAgent.onResume(this);
	}
}
