/*
 * Lists the enquiries for one item page by page and lets a logged-in user add one. init shows a
 * loading overlay, attaches ZixunAdapter to a list with pull-to-refresh and load-more, and fetches
 * page 0. Pull-down resets page to 0 and load-more increments it; both run ZixunTask, which GETs
 * comment_list with the item id and page. The JSON array reply replaces the list on page 0 and is
 * appended otherwise, and an empty list shows an animated no-data view. page is shared by all of
 * these, so a failed load-more steps it back.
 */
package com.zq.product;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.zq.home.login.LoginActivity;
import com.zq.kplan.R;
import com.zq.task.AsyncImageLoader;
import com.zq.task.HttpRequest;
import com.zq.user.UserInfo;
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
	RelativeLayout l_loading;
	LinearLayout l_top;
	LinearLayout l_nodata;
	ImageView iv_loading;
	ImageView iv_nodata;
	
	String id;
	
	int start_index;//页面首个可见index
	/**
	 * One past the last visible row: first row 5 with 4 visible rows gives 9.
	 */
	int end_index;//页面最后index
	
	ScrollListview listview;
	ZixunAdapter adapter;
	/**
	 * Shared with the adapter; ZixunTask changes it and then calls notifyDataSetChanged.
	 */
	List<JSONObject> list = new ArrayList<JSONObject>();
	AsyncImageLoader imgloader;
	
	/**
	 * Zero-based page sent to the server. A refresh or a new enquiry resets it to 0, and each
	 * load-more advances it before the request.
	 */
	int page = 0;
	
	Animation loading_anim;//过渡画面的动画
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v_jigou_zixun);
		l_top = (LinearLayout) findViewById(R.id.l_top);
		if(Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.KITKAT){
			l_top.setVisibility(View.GONE);
		}else{
			l_top.setVisibility(View.GONE);
		}

		init();
	}
	
	
	public void init(){
		context = this;
		imgloader = new AsyncImageLoader(context);
		id = getIntent().getExtras().getString("id");
		
		l_loading = (RelativeLayout) findViewById(R.id.l_loading);
		loading_anim = AnimationUtils.loadAnimation(context, R.anim.overloading);
        l_loading.setVisibility(View.VISIBLE);
		iv_loading = (ImageView) findViewById(R.id.iv_loading);
		AnimationDrawable animloading = (AnimationDrawable) context.getResources().getDrawable(R.drawable.loadanim);
		iv_loading.setBackgroundDrawable(animloading);
		animloading.start();
		
		listview = (ScrollListview) findViewById(R.id.listview);
		l_nodata = (LinearLayout) findViewById(R.id.l_nodata);
		iv_nodata = (ImageView) findViewById(R.id.iv_nodata);
		adapter = new ZixunAdapter(context, list, listview);
		listview.setAdapter(adapter);
		listview.setOnRefreshListener(new PullRefreshListview.OnRefreshListener() {
			@Override
			public void onRefresh() {
				page = 0;
				new ZixunTask().execute();
			}
		} );
		listview.setOnLoadMoreListener(new PullBothListview.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				page++;
				new ZixunTask().execute();
			}
		});
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Each event also goes to the list view's own handler. isfling is set during a
				// fling and cleared at rest, and a redraw follows once scrolling stops.
				listview.onScrollStateChanged(view, scrollState);
				if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					adapter.isfling = false;
					adapter.notifyDataSetChanged();
				}else if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING){
					adapter.isfling = true;
				}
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
	
	public void overfinished(){
        // The animation plays only once, because later loads find the overlay already gone. The
        // 200 ms delay lets the exit animation run before the overlay is removed.
        if(l_loading.getVisibility() != View.GONE){
            l_loading.startAnimation(loading_anim);
            Handler handle = new Handler();
            handle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    l_loading.setVisibility(View.GONE);
                }
            }, 200);
        }
    }

	public void leftbutton(View view){
		ZixunActivity.this.finish();
	}
	
	public void zixun(View view){
		// Without a login this opens the login screen instead, and the user must tap again after
		// logging in.
		if(UserInfo.userinfo==null){
			Intent intent = new Intent(context,LoginActivity.class);
			startActivity(intent);
		}else{
			Intent intent = new Intent(context,SendZixunActivity.class);
			intent.putExtra("cid", id);
			// Request code 200 pairs with onActivityResult, where result 200 from
			// SendZixunActivity reloads from page 0.
			startActivityForResult(intent, 200);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==200 && resultCode==200){
			page = 0;
			new ZixunTask().execute();
		}
	}
	
	class ZixunTask extends AsyncTask<String, Object, String>{

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				// page is read when the request is built on the background thread, so it reflects
				// the latest refresh or load-more.
				result = HttpRequest.sendGetFormMessage(Url.comment_list+"?id="+id+"&page="+page, "utf-8");
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Both list indicators are stopped and the overlay hidden before the result is
			// checked, so a failed request still ends the loading state.
			listview.onRefreshComplete();
			listview.onLoadMoreComplete();
			overfinished();
			if(result!=null){
				try {
					ToastUtils.ShowInfoMessage(result);
					JSONArray json = new JSONArray(result);
					// Page 0 replaces the content, for example after a pull-down or a new enquiry;
					// later pages append to it.
					if(page==0){
						list.clear();
					}
					for(int i=0;i<json.length();i++){
						list.add(json.getJSONObject(i));
					}
					adapter.notifyDataSetChanged();
					if(list.size()==0){
						l_nodata.setVisibility(View.VISIBLE);
						AnimationDrawable animloading = (AnimationDrawable) ZixunActivity.this.context.getResources().getDrawable(R.drawable.nodataanim);
						iv_nodata.setBackgroundDrawable(animloading);
						animloading.start();
					}else{
						l_nodata.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A failed page is rolled back so the next load-more asks for it again; page 0
					// is never taken below zero.
					if(page>0){
						page--;
					}
				}
			}else if(page>0){
				page--;
			}
		}
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("zixun");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("zixun");
		MobclickAgent.onResume(this);
	}
	
}
