/*
 * Shows a paged list of courses for the id passed in the "cid" extra and hands the chosen row's
 * "pid" back to the caller with result code 200. init wires two gestures to KechengTask:
 * pull-to-refresh resets page to 0, and load-more increments it. KechengTask fetches that page as
 * a JSON array and writes it into the shared list that the adapter reads. Page 0 replaces the
 * list, later pages append, and a failed later page rolls page back. The first response fades out
 * the loading overlay, and an empty result shows an animated no-data placeholder.
 */
package com.zq.product;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.zq.kplan.R;
import com.zq.org.KechengListAdapter;
import com.zq.task.HttpRequest;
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

public class PingjiaKechengActivity extends Activity {

	LinearLayout l_top;
	ScrollListview listview;
	
	Context context;
	KechengListAdapter adapter;
	List<JSONObject> list = new ArrayList<JSONObject>();
	String id;
	/**
	 * Zero-based page number sent as the "page" query parameter; the gesture listeners change it
	 * before each request and onPostExecute rolls it back on failure.
	 */
	int page = 0;
	RelativeLayout l_loading;
	ImageView iv_loading;
	Animation loading_anim;
	LinearLayout l_nodata;
	ImageView iv_nodata;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v_pingjia_kecheng);
		l_top = (LinearLayout)findViewById(R.id.l_top);
		if (Integer.parseInt(android.os.Build.VERSION.SDK)>=android.os.Build.VERSION_CODES.KITKAT) {
			l_top.setVisibility(View.GONE);
		}else {
			l_top.setVisibility(View.GONE);
		}
		init();
	}
	
	public void init(){
		context = this;
		// The "cid" extra becomes the "id" query parameter of every request; this line throws if
		// the launching intent has no extras.
		id = this.getIntent().getExtras().getString("cid");
		l_loading = (RelativeLayout)findViewById(R.id.l_loading);
		loading_anim = AnimationUtils.loadAnimation(context, R.anim.overloading);
		l_loading.setVisibility(View.VISIBLE);
		iv_loading = (ImageView)findViewById(R.id.iv_loading);
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.roloading);
		iv_loading.startAnimation(anim);
		listview = (ScrollListview)findViewById(R.id.listview);
		adapter = new KechengListAdapter(context, list);
		listview.setAdapter(adapter);
		l_nodata = (LinearLayout)findViewById(R.id.l_nodata);
		iv_nodata = (ImageView)findViewById(R.id.iv_nodata);
		listview.setOnRefreshListener(new PullRefreshListview.OnRefreshListener() {
			@Override
			public void onRefresh() {
				page = 0;
				new KechengTask().execute();
			}
		});
		listview.setOnLoadMoreListener(new PullBothListview.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				page++;
				new KechengTask().execute();
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				Intent intent = new Intent();
				try {
					// Positions are shifted down by one before indexing list, so a tap reported at
					// position 3 returns the "pid" of list.get(2).
					intent.putExtra("pid", list.get(position-1).getString("pid"));
					setResult(200, intent);
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		new KechengTask().execute();
	}
	
	//消除加载动画
	public void overfinished(){
		// The visibility check makes the fade-out play once; after the first response hides the
		// overlay, later refreshes skip it. The 200 ms delay lets loading_anim run before the
		// overlay is hidden.
		if(l_loading.getVisibility()!=View.GONE){
			l_loading.startAnimation(loading_anim);
			new android.os.Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					l_loading.setVisibility(View.GONE);
				}
			}, 200);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("pingjiakecheng");
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("pingjiakecheng");
		MobclickAgent.onResume(this);
	}

	class KechengTask extends AsyncTask<String, Object, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The in-list refresh indicator is shown only when rows already exist; on the very
			// first load the full-screen overlay covers the wait instead.
			if (list.size()!=0) {
				listview.onRefreshStart();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				// Runs on the background thread; a socket timeout is caught and leaves result
				// null, which onPostExecute treats as a failed load.
				result = HttpRequest.sendGetFormMessage(Url.score_product+"?id="+id+"&page="+page, "utf-8");
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Both list indicators are stopped whatever the outcome, so a failed request does not
			// leave the list in a loading state.
			listview.onRefreshComplete();
			listview.onLoadMoreComplete();
			overfinished();
			try {
				if (result!=null) {
					// The clear happens only after a non-null response, so a failed refresh keeps
					// the old rows on screen.
					if (page==0) {
						list.clear();
					}
					JSONArray array = new JSONArray(result);
					for (int i = 0; i < array.length(); i++) {
						list.add(array.getJSONObject(i));
					}
					if (list.size()==0) {
						l_nodata.setVisibility(View.VISIBLE);
						AnimationDrawable animloading = (AnimationDrawable)context.getResources()
								.getDrawable(R.drawable.nodataanim);
						iv_nodata.setBackgroundDrawable(animloading);
						animloading.start();
					}else {
						l_nodata.setVisibility(View.GONE);
					}
					adapter.notifyDataSetChanged();
				}else if (page>0) {
					page--;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				adapter.notifyDataSetChanged();
				if (page>0) {
					page--;
				}
			}
		}
		
	}
	
}
