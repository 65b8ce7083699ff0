/*
 * Lists review rows for either the cid or the pid taken from the launching intent, using the same
 * paged pull-to-refresh pattern as the other list screens. The task is chosen anew each time from
 * pid: an empty pid uses PingjiaTask against Url.score_list, and any other value uses
 * PingjiaKechengTask against Url.score_product_list. Each task sends its id and the shared page.
 * Both tasks merge replies the same way: page 0 replaces the list, later pages append, and a
 * failure steps page back. A signed-in user can open SendPingjiaActivity, and a result of 200
 * reloads the list from page 0. Fling state is recorded on the adapter, and the adapter is redrawn
 * when scrolling stops.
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

public class PingjiaActivity extends Activity {
	Context context;
	LinearLayout l_top;
	AsyncImageLoader imgloader;
	ScrollListview listview;
	PingjiaAdapter adapter;
	List<JSONObject> list = new ArrayList<JSONObject>();
	RelativeLayout l_loading;
	Animation loading_anim;
	ImageView iv_loading;
	/**
	 * Zero-based page index shared by both tasks and by the listeners that move it.
	 */
	int page = 0;
	/**
	 * Ids from the intent extras; pid.equals is called on them throughout, so pid has to be
	 * non-null.
	 */
	String cid,pid;

	LinearLayout l_nodata;
	ImageView iv_nodata;
	
	int start_index,end_index;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v_jigou_pingjia);
		l_top = (LinearLayout)findViewById(R.id.l_top);
		if(Integer.parseInt(Build.VERSION.SDK)>=Build.VERSION_CODES.KITKAT){
			l_top.setVisibility(View.GONE);
		}else{
			l_top.setVisibility(View.GONE);
		}
		init();
	}
	
	public void init(){
		context = this;
		imgloader =new AsyncImageLoader(context);
		// The screen needs to be started with extras holding cid and pid, since both are read from
		// the bundle without checks.
		cid = getIntent().getExtras().getString("cid");
		pid = getIntent().getExtras().getString("pid");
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
		adapter = new PingjiaAdapter(context,list,listview);
		listview.setAdapter(adapter);
		listview.setOnRefreshListener(new PullRefreshListview.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Goes back to page 0 and picks the task by pid again, so the reply replaces the
				// list.
				page = 0;
				(pid.equals("") ? new PingjiaTask() : new PingjiaKechengTask()).execute();
			}
		});
		listview.setOnLoadMoreListener(new PullBothListview.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// The page moves forward before the request, and a failed reply steps it back.
				page ++;
				(pid.equals("") ? new PingjiaTask() : new PingjiaKechengTask()).execute();
			}
		});
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				listview.onScrollStateChanged(view, scrollState);
				// When scrolling stops, isfling is cleared and the rows are redrawn. During a
				// fling only the flag is set, and touch scrolling changes neither.
				if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					adapter.isfling = false;
					adapter.notifyDataSetChanged();
				}else if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_FLING){
					adapter.isfling = true;
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				listview.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				start_index = firstVisibleItem;
				// For example, first 4 with 6 visible gives 4 and 10.
				end_index = firstVisibleItem + visibleItemCount;
			}
		});
		// Without a product id the reviews of the whole institution are shown
		if(pid.equals("")){
			new PingjiaTask().execute();
		}else{
			new PingjiaKechengTask().execute();
		}
		
	}
	
	public void overfinished(){
		// The overlay is faded only on the first reply; later replies find it GONE and skip the
		// animation.
		if(l_loading.getVisibility()!=View.GONE){
			l_loading.startAnimation(loading_anim);
			new Handler().postDelayed(new Runnable() {
				public void run() {
					l_loading.setVisibility(View.GONE);
				}
			}, 200);
		}
	}
	
	public void leftbutton(View v){
		finish();
	}
	
	/**
	 * Sends a user who is not signed in to login. Otherwise it opens the review form with both ids
	 * under request code 200.
	 */
	public void pingjia(View v){
		if(UserInfo.userinfo==null){
			Intent intent = new Intent(context, LoginActivity.class);
			startActivity(intent);
		}else{
			Intent intent = new Intent(context, SendPingjiaActivity.class);
			intent.putExtra("cid", cid);
			intent.putExtra("pid", pid);
			startActivityForResult(intent, 200);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 200 coming back with result code 200 reloads; any other result, such as a
		// back press, leaves the list unchanged.
		if(requestCode==200 && resultCode==200){
			// Resetting to 0 makes the reply replace the list, so the new review appears among
			// fresh rows.
			page = 0;
			if(pid.equals("")){
				new PingjiaTask().execute();
			}else{
				new PingjiaKechengTask().execute();
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Page end and pause are reported under the page name that onResume uses to start it.
		MobclickAgent.onPageEnd("pingjia");
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("pingjia");
		MobclickAgent.onResume(this);
	}
	
	/**
	 * Loads one page of rows for cid; the request reads page when it runs.
	 */
	class PingjiaTask extends AsyncTask<String, Object, String>{

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				result = HttpRequest.sendGetFormMessage(Url.score_list+"?id="+cid+"&page="
						+page, "utf-8");
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
			}
			// A timeout leaves result null, which onPostExecute treats as a failed page.
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Both pull states are closed whatever the outcome.
			listview.onRefreshComplete();
			listview.onLoadMoreComplete();
			overfinished();
			if(result!=null){
				try {
					ToastUtils.ShowInfoMessage(result);
					JSONArray array = new JSONArray(result);
					// For example, a refresh returning 8 rows leaves 8, and a following load-more
					// of page 1 returning 5 rows leaves 13.
					if(page==0){
						list.clear();
					}
					for(int i=0;i<array.length();i++){
						list.add(array.getJSONObject(i));
					}
					adapter.notifyDataSetChanged();
					
					// The empty view appears only when the whole list is empty.
					if(list.size()==0){
						l_nodata.setVisibility(View.VISIBLE);
						AnimationDrawable animloading = (AnimationDrawable) context.getResources().getDrawable(R.drawable.nodataanim);
						iv_nodata.setBackgroundDrawable(animloading);
						animloading.start();
					}else{
						l_nodata.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A reply that is not valid JSON also steps the page back; for example, a
					// load-more of page 3 with a bad reply leaves page at 2.
					if(page>0){
						page--;
					}
				}
			}else if(page>0){
				page--;
			}
		}
		
	}
	
	/**
	 * Same flow as PingjiaTask, but it queries by pid against the product score list.
	 */
	class PingjiaKechengTask extends AsyncTask<String, Object, String>{

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				result = HttpRequest.sendGetFormMessage(Url.score_product_list+"?id="+pid+"&page="
						+page, "utf-8");
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
			}
			// A timeout returns null, and the page is rolled back in onPostExecute.
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			listview.onRefreshComplete();
			listview.onLoadMoreComplete();
			overfinished();
			if(result!=null){
				try {
					ToastUtils.ShowInfoMessage(result);
					JSONArray array = new JSONArray(result);
					// A page-0 reply replaces the rows, and any later page appends to them.
					if(page==0){
						list.clear();
					}
					for(int i=0;i<array.length();i++){
						list.add(array.getJSONObject(i));
					}
					adapter.notifyDataSetChanged();
					
					if(list.size()==0){
						l_nodata.setVisibility(View.VISIBLE);
						AnimationDrawable animloading = (AnimationDrawable) context.getResources().getDrawable(R.drawable.nodataanim);
						iv_nodata.setBackgroundDrawable(animloading);
						animloading.start();
					}else{
						l_nodata.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if(page>0){
						page--;
					}
				}
			}else if(page>0){
				page--;
			}
		}
		
	}
}
