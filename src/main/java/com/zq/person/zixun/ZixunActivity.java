/*
 * Shows a paged list of JSON rows for the signed-in user on a ScrollListview that has
 * pull-to-refresh and load-more. The field page is shared state: refresh sets it to 0, load-more
 * increments it, and ZixunTask reads it both when it builds the request and when it merges the
 * reply. A page-0 reply replaces the list, and later pages append to it. A spinning loading
 * overlay covers the screen until the first reply arrives. The list object is the same one handed
 * to ZixunAdapter, so any change to it shows only after notifyDataSetChanged.
 */
package com.zq.person.zixun;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.zq.kplan.R;
import com.zq.task.AsyncImageLoader;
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

public class ZixunActivity extends Activity {
	Context context;
	LinearLayout l_top;
	AsyncImageLoader imgloader;
	ScrollListview listview;
	ZixunAdapter adapter;
	/**
	 * Backing rows for the adapter, which holds this same list object; it must be changed in
	 * place, never reassigned.
	 */
	List<JSONObject> list = new ArrayList<JSONObject>();
	RelativeLayout l_loading;
	Animation loading_anim;
	ImageView iv_loading;
	/**
	 * Zero-based page index sent to the server; the listeners change it and ZixunTask rolls it
	 * back when a request returns nothing.
	 */
	int page = 0;
	LinearLayout l_nodata;
	ImageView iv_nodata;
	
	/**
	 * First and one-past-last visible positions, updated on every scroll event; for example, first
	 * 3 with 5 visible gives 3 and 8.
	 */
	int start_index,end_index;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zixun);
		l_top = (LinearLayout)findViewById(R.id.l_top);
		if(Integer.parseInt(Build.VERSION.SDK)>=Build.VERSION_CODES.KITKAT){
			l_top.setVisibility(View.GONE);
		}else{
			l_top.setVisibility(View.GONE);
		}
		init();
	}
	
	/**
	 * Every view is looked up here, so this must run after setContentView; it ends by requesting
	 * page 0.
	 */
	public void init(){
		context = this;
		imgloader =new AsyncImageLoader(context);
		l_loading = (RelativeLayout)findViewById(R.id.l_loading);
		loading_anim = AnimationUtils.loadAnimation(context, R.anim.overloading);
		l_loading.setVisibility(View.VISIBLE);
		iv_loading = (ImageView)findViewById(R.id.iv_loading);
		Animation rotate = AnimationUtils.loadAnimation(
				context, R.anim.roloading);
		iv_loading.startAnimation(rotate);
		listview = (ScrollListview)findViewById(R.id.listview);
		l_nodata = (LinearLayout)findViewById(R.id.l_nodata);
		iv_nodata = (ImageView)findViewById(R.id.iv_nodata);
		adapter = new ZixunAdapter(context,list,listview);
		listview.setAdapter(adapter);
		listview.setOnRefreshListener(new PullRefreshListview.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Restarting at page 0 makes the reply replace the list instead of appending to
				// it.
				page = 0;
				new ZixunTask().execute();
			}
		});
		listview.setOnLoadMoreListener(new PullBothListview.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Incremented before the request; a null reply steps it back so the same page is
				// asked for again.
				page ++;
				new ZixunTask().execute();
			}
		});
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Passes the event to the list view's own handler before recording anything here.
				listview.onScrollStateChanged(view, scrollState);
				adapter.isInit = true;
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				listview.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				start_index = firstVisibleItem;
				end_index = firstVisibleItem + visibleItemCount;
			}
		});
		new ZixunTask().execute();
	}
	
	// Fades out the loading overlay and hides it once the animation has run
	public void overfinished(){
		// The 200 ms delay lets the fade play before the overlay is removed from layout.
		l_loading.startAnimation(loading_anim);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				l_loading.setVisibility(View.GONE);
			}
		}, 200);
	}
	
	/**
	 * Takes a View so it can serve as a click handler; it closes the screen.
	 */
	public void leftbutton(View v){
		finish();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Page end and pause are reported here, matched by start and resume under the same page
		// name in onResume.
		MobclickAgent.onPageEnd("zixun");
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("zixun");
		MobclickAgent.onResume(this);
	}
	
	class ZixunTask extends AsyncTask<String, Object, String>{

		@Override
		protected String doInBackground(String... params) {
			try {
				// The query carries the user id, an MD5 of the password followed by the id, and
				// the current page, so UserInfo.userinfo has to be set before this task runs.
				return HttpRequest.sendGetFormMessage(Url.qa+"?user_id="
						+UserInfo.userinfo.getString("id")
						+"&user_auth="
						+MD5Utils.MD5(UserInfo.userinfo.getString("password")
								+UserInfo.userinfo.getString("id"))
						+"&page="+page, "utf-8");
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Timeouts and missing user fields both end here with null, which onPostExecute treats
			// as a failed page.
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Both pull states are closed whether or not the request succeeded, so no loading
			// header or footer stays open.
			listview.onRefreshComplete();
			listview.onLoadMoreComplete();
			overfinished();
			if(result!=null){
				try {
					ToastUtils.ShowInfoMessage(result);
					JSONArray array = new JSONArray(result);
					// For example, after pages 0 and 1 gave 10 rows each, a refresh returning 10
					// rows leaves 10, while a load-more of page 2 returning 4 rows leaves 24.
					if(page==0){
						list.clear();
					}
					for(int i=0;i<array.length();i++){
						list.add(array.getJSONObject(i));
					}
					adapter.notifyDataSetChanged();
					
					// The empty view appears only when the whole list is empty, not when a later
					// page adds no rows.
					if(list.size()==0){
						l_nodata.setVisibility(View.VISIBLE);
						AnimationDrawable animloading = (AnimationDrawable) context.getResources().getDrawable(R.drawable.nodataanim);
						iv_nodata.setBackgroundDrawable(animloading);
						animloading.start();
					}else{
						l_nodata.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					// A reply that is not a JSON array leaves both the list and page as they were.
					e.printStackTrace();
				}
			}else if(page > 0){
				page --;
			}
		}
		
	}
}
