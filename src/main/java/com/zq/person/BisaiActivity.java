/*
 * Shows a paged list of matches the current user has joined, fetched from Url.join_match and drawn
 * by BisaiAdapter. init wires up the list. Pull-to-refresh resets page to 0, load-more increments
 * it, and each one starts a BisaiTask that downloads that page in the background. onPostExecute
 * closes the refresh and load-more indicators and hides the loading overlay. It then replaces the
 * shared list (page 0) or appends to it, and notifies the adapter. Scroll state toggles the
 * adapter's isfling flag, and tapping a row opens HuodongInfoActivity with that row's id.
 */
package com.zq.person;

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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.zq.home.HuodongInfoActivity;
import com.zq.kplan.R;
import com.zq.task.HttpRequest;
import com.zq.user.UserInfo;
import com.zq.util.MD5Utils;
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

public class BisaiActivity extends Activity {
	Context context;
	/**
	 * Zero-based page requested by the next BisaiTask; a failed load-more rolls it back by one.
	 */
	int page = 0;
	int start_index;
	int end_index;

	ImageView iv_nodata;
	LinearLayout l_nodata;
	ScrollListview listview;
	BisaiAdapter adapter;
	/**
	 * Backing rows for BisaiAdapter; the adapter holds this same list, so changes here show after
	 * notifyDataSetChanged.
	 */
	List<JSONObject> list = new ArrayList<JSONObject>();

	LinearLayout l_top;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bisai);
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
		l_loading = (RelativeLayout) findViewById(R.id.l_loading);
		loading_anim = AnimationUtils.loadAnimation(context, R.anim.overloading);
		// The overlay stays visible until the first BisaiTask finishes and overfinished hides it.
		l_loading.setVisibility(View.VISIBLE);
		iv_loading = (ImageView) findViewById(R.id.iv_loading);
		Animation rotate_anim = AnimationUtils.loadAnimation(context, R.anim.roloading);
		iv_loading.startAnimation(rotate_anim);

		listview = (ScrollListview) findViewById(R.id.listview);
		l_nodata = (LinearLayout) findViewById(R.id.l_nodata);
		iv_nodata = (ImageView) findViewById(R.id.iv_nodata);

		adapter = new BisaiAdapter(context, list, listview);
		listview.setAdapter(adapter);
		listview.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING
						|| scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					// While the list moves, the adapter skips applying downloaded images; on idle
					// the redraw binds them again.
					adapter.isfling = true;
				} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					adapter.isfling = false;
					adapter.notifyDataSetChanged();
				}
			}

		});
		listview.setOnRefreshListener(new PullRefreshListview.OnRefreshListener() {
			@Override
			public void onRefresh() {
				page = 0;
				new BisaiTask().execute();
			}
		});

		listview.setOnLoadMoreListener(new PullBothListview.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				page = page + 1;
				new BisaiTask().execute();
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(context, HuodongInfoActivity.class);
				try {
					// Subtracts one from position, so position 1 maps to list entry 0; a row
					// without "id" is logged and nothing opens.
					intent.putExtra("id", list.get(position - 1).getString("id"));
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		new BisaiTask().execute();
	}

	//加载等待结束
	ImageView iv_loading;//加载等待
	RelativeLayout l_loading;
	Animation loading_anim;//动画
	public void overfinished(){
		// Only runs while the overlay is shown, so later refreshes do not replay the exit
		// animation; the view is hidden 200 ms after the animation starts.
		if (l_loading.getVisibility() != View.GONE) {
			l_loading.startAnimation(loading_anim);//加载等待动画结束
			new Handler().postDelayed(new Runnable() {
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
	//数据加载
	class BisaiTask extends AsyncTask<String, Object, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				// user_auth is MD5Utils.MD5 of the stored password followed by the user id; a
				// timeout or a missing field in UserInfo.userinfo returns null.
				return HttpRequest.sendGetFormMessage(Url.join_match + "?user_id="+UserInfo.userinfo.getString("id")+"&user_auth="+MD5Utils.MD5(UserInfo.userinfo.getString("password") + UserInfo.userinfo.getString("id"))+"&page=" + page, "utf-8");
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Both indicators are closed, whichever action started the task.
			listview.onRefreshComplete();
			listview.onLoadMoreComplete();
			overfinished();
			if (result != null) {
				ToastUtils.ShowInfoMessage(result);
				try {
					JSONArray array = new JSONArray(result);
					// A refresh replaces the rows; any other page appends, e.g. page 1 adds its
					// items after page 0's.
					if (page == 0) {
						list.clear();
					}
					for (int i = 0; i < array.length(); i ++) {
						list.add(array.getJSONObject(i));
					}
					adapter.notifyDataSetChanged();
					// An empty list after parsing shows the animated no-data view.
					if (list.size() == 0) {
						l_nodata.setVisibility(View.VISIBLE);
						AnimationDrawable nodataanim = (AnimationDrawable) context.getResources().getDrawable(R.drawable.nodataanim);
						iv_nodata.setBackgroundDrawable(nodataanim);
						nodataanim.start();
					} else {
						l_nodata.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (page > 0) {
				page = page - 1;
			}
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with onResume to report this screen's page time as "bisai" to MobclickAgent.
		MobclickAgent.onPageEnd("bisai");
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("bisai");
		MobclickAgent.onResume(this);
	}
}
