/*
 * Lists the courses the signed-in user follows, filled page by page from JSON arrays returned by
 * the server. init binds a KechengAdapter to a shared row list, registers refresh, load-more,
 * scroll and click handlers, and starts the first KechengTask. The task fetches the page held in
 * page, and onPostExecute either replaces the rows (page 0) or appends them. The loading overlay
 * fades out after the first result, and an animated placeholder shows when no rows remain.
 */
package com.zq.person;

import android.annotation.SuppressLint;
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
import com.zq.kplan.R;
import com.zq.product.ProductActivity;
import com.zq.task.AsyncImageLoader;
import com.zq.task.HttpRequest;
import com.zq.user.UserInfo;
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

@SuppressLint("NewApi")
public class GuanzhukechengActivity extends Activity {
	
	Context context ;
	AsyncImageLoader imgloader ;
	LinearLayout l_top ;
	ScrollListview listview ;
	
	KechengAdapter adapter ;
	/**
	 * Next page to fetch; 0 replaces the rows and anything higher appends.
	 */
	int page = 0 ;
	/**
	 * Adapter's data, updated only on the UI thread in onPostExecute.
	 */
	List<JSONObject> list = new ArrayList<JSONObject>() ;
	
	/**
	 * First and one-past-last visible rows, e.g. first 2 with 4 visible gives 2 and 6.
	 */
	int start_index , end_index ;
	RelativeLayout l_loading ;
	ImageView iv_loading ;
	Animation loading_anim ;
	
	LinearLayout l_nodata ;
	ImageView iv_nodata ;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v_person_guanzhukecheng);
		
		l_top = (LinearLayout) findViewById(R.id.l_top);
		// The top bar ends up hidden on every API level.
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.KITKAT) {	
			l_top.setVisibility(View.GONE);
		}		
		else {
			l_top.setVisibility(View.GONE);
		}
		
		init();
	}
	
	public void init(){
		
		context = this ;
		imgloader = new AsyncImageLoader(context);
		
		l_loading = (RelativeLayout) this.findViewById(R.id.l_loading);

		// Exit animation for the loading overlay, started in overfinished.
		loading_anim = AnimationUtils.loadAnimation(context,R.anim.overloading);
		l_loading.setVisibility(View.VISIBLE);

		iv_loading = (ImageView) this.findViewById(R.id.iv_loading);
		Animation rotate = AnimationUtils.loadAnimation(context, R.anim.roloading);
		iv_loading.startAnimation(rotate);		
		
		listview = (ScrollListview) findViewById(R.id.listview) ;
		
		l_nodata = (LinearLayout) findViewById(R.id.l_nodata) ;
		iv_nodata = (ImageView) findViewById(R.id.iv_nodata) ;
		
		adapter = new KechengAdapter(context , list , listview);
		listview.setAdapter(adapter);
		
		listview.setOnRefreshListener(new PullRefreshListview.OnRefreshListener() {
			public void onRefresh() {
				// Refresh resets to page 0 so the reply replaces the current rows.
				page = 0 ;
				new KechengTask().execute() ;
			}
		});
		
		listview.setOnLoadMoreListener(new PullBothListview.OnLoadMoreListener() {
			public void onLoadMore() {
				// Moved forward before the task runs; a failed request moves it back.
				page++ ;
				new KechengTask().execute() ;
			}
		});
		
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				listview.onScrollStateChanged(view , scrollState);
				
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// Rows are rebound once the list is idle.
					adapter.notifyDataSetChanged();
  				}	
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				listview.onScroll(view , firstVisibleItem, visibleItemCount, totalItemCount);
				
				start_index = firstVisibleItem ;
				end_index = firstVisibleItem + visibleItemCount ;
			}
		});
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				Intent intent = new Intent(context, ProductActivity.class);
				try {
					// Rows are one behind the click position. Both pid (sent as id) and cid are
					// read from that row, and if either is missing the JSONException is logged and
					// no screen opens.
					intent.putExtra("id", list.get(position - 1).getString("pid"));
					intent.putExtra("cid", list.get(position - 1).getString("cid"));
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		new KechengTask().execute() ;
	}
	
	/**
	 * Fades out the overlay and sets it GONE after 200 ms; with the overlay already GONE this does
	 * nothing.
	 */
	public void overfinished() {
		if(l_loading.getVisibility() != View.GONE){
			l_loading.startAnimation(loading_anim);
			Handler handler = new Handler();
			Runnable runnable = new Runnable() {
				public void run() {
					l_loading.setVisibility(View.GONE);
				}
			};
			handler.postDelayed(runnable, 200);
		}
	}
	
	public void leftbutton(View v) {
		finish();
	}
	
	class KechengTask extends AsyncTask<String, Object, String> {
		protected String doInBackground(String... params) {
			try {
				// Sends the user id and current page; getString throws JSONException if
				// UserInfo.userinfo has no id.
				return HttpRequest.sendGetFormMessage(Url.user_product+"?uid="+UserInfo.userinfo.getString("id")+"&page="+page, "utf-8");
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A timeout or a missing id returns null, which onPostExecute treats as a failed load.
			return null;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			listview.onRefreshComplete();
			listview.onLoadMoreComplete();
			overfinished();
			if (result != null) {
				try {
					JSONArray jsonary = new JSONArray(result);
					// Page 0 clears the rows first; later pages add to them, e.g. 10 existing plus
					// 5 new gives 15.
					if(page == 0){
						list.clear();
					}
					for (int i = 0; i < jsonary.length(); i++) {
						list.add(jsonary.getJSONObject(i)) ;
					}
					adapter.notifyDataSetChanged();
					
					// Checked on the merged list, so an empty follow-up page keeps the existing
					// rows shown.
					if(list.size() == 0){
						l_nodata.setVisibility(View.VISIBLE);
						
						AnimationDrawable animloading = ((AnimationDrawable)context.getResources().getDrawable(R.drawable.nodataanim));
						iv_nodata.setBackgroundDrawable(animloading);	
						animloading.start();
					}
					else{
						l_nodata.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (page > 0) {
				// Rolls back the load-more step so the next attempt fetches the same page: failed
				// page 3 returns to 2.
				page-- ;
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Umeng tracking ends this page name here and starts it again in onResume.
		MobclickAgent.onPageEnd("guanzhukecheng");
		MobclickAgent.onPause(this);
	}
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("guanzhukecheng");
		MobclickAgent.onResume(this);
	}
}
