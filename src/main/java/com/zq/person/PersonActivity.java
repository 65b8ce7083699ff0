/*
 * Shows the user's nickname and one ScrollListview whose adapter is swapped among four record
 * lists as the radio tabs change. Each list has its own AsyncTask that fetches one page of JSON
 * for the stored user id. The task appends that page to the list, or replaces the list when its
 * page counter is 0. The tab field ties the pieces together: pull-to-refresh resets the current
 * tab's page and reloads, load-more advances it, and the scroll listener loads logos for the
 * visible rows of the current list. All four tasks start at creation, so every tab already has
 * data when first shown.
 */
package com.zq.person;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zq.kplan.R;
import com.zq.person.goumai.GoumaiActivity;
import com.zq.person.xitong.XitongActivity;
import com.zq.person.zixun.ZixunActivity;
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

public class PersonActivity extends Activity {
	Context context ;
	ScrollListview listview ;
	RadioGroup rg_tab ;
	RadioButton rb_tab1,rb_tab2,rb_tab3,rb_tab4 ;
	TextView tv_username ;
	/**
	 * The four lists are shared by reference with their adapters. The tasks edit them on the main
	 * thread in onPostExecute and then notify the matching adapter.
	 */
	List<JSONObject> huodong_list = new ArrayList<JSONObject>() ;
	List<JSONObject> kecheng_list = new ArrayList<JSONObject>() ;
	List<JSONObject> shiting_list = new ArrayList<JSONObject>() ;
	List<JSONObject> xuexiao_list = new ArrayList<JSONObject>() ;
	HuodongAdapter huodongAdapter ;
	KechengAdapter kechengAdapter ;
	ShitingAdapter shitingAdapter ;
	XuexiaoAdapter xuexiaoAdapter ;
	AsyncImageLoader imgloader ;
	/**
	 * These are zero-based page counters, one per list; 0 means the next response replaces the
	 * list instead of extending it.
	 */
	int huodong_page = 0 ;
	int kecheng_page = 0 ;
	int shiting_page = 0 ;
	int xuexiao_page = 0 ;
	/**
	 * This is the index of the shown tab, 0 to 3. The radio listener sets it, and the refresh,
	 * load-more and scroll listeners read it to pick the list and the task.
	 */
	int tab = 0 ;
	/**
	 * The visible range recorded by onScroll, with start inclusive and end exclusive. The idle
	 * handler uses it up by advancing start_index.
	 */
	int start_index ;
	int end_index ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personinfo) ;
		context = this ;
		init() ;
	}
	
	public void init(){
		imgloader = new AsyncImageLoader(context) ;
		ToastUtils.ShowInfoMessage(UserInfo.userinfo.toString()) ;
		listview = (ScrollListview)findViewById(R.id.listview) ;
		rg_tab = (RadioGroup)findViewById(R.id.rg_tab) ;
		rb_tab1 = (RadioButton)findViewById(R.id.rb_tab1) ;
		rb_tab2 = (RadioButton)findViewById(R.id.rb_tab2) ;
		rb_tab3 = (RadioButton)findViewById(R.id.rb_tab3) ;
		rb_tab4 = (RadioButton)findViewById(R.id.rb_tab4) ;
		tv_username = (TextView)findViewById(R.id.tv_username) ;
		try {
			// This throws if the stored user record has no nick, and the name view then keeps its
			// layout text.
			tv_username.setText(UserInfo.userinfo.getString("nick")) ;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The adapters keep the list view for their image callbacks, so they are built only after
		// findViewById has set it.
		huodongAdapter = new HuodongAdapter(context, huodong_list,listview) ;
		kechengAdapter = new KechengAdapter(context, kecheng_list,listview) ;
		shitingAdapter = new ShitingAdapter(context, shiting_list,listview) ;
		xuexiaoAdapter = new XuexiaoAdapter(context, xuexiao_list,listview) ;
		
		rg_tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// rb_tab1 shows shiting (tab 0), rb_tab2 huodong (1), rb_tab3 xuexiao (2) and
				// rb_tab4 kecheng (3).
				switch (checkedId) {
				case R.id.rb_tab1:
					tab = 0 ;
					listview.setAdapter(shitingAdapter);
					break;
				case R.id.rb_tab2:
					tab = 1 ;
					listview.setAdapter(huodongAdapter);
					break;
				case R.id.rb_tab3:
					tab = 2 ;
					listview.setAdapter(xuexiaoAdapter);
					break;
				case R.id.rb_tab4:
					tab = 3 ;
					listview.setAdapter(kechengAdapter);
					break;
				default:
					break;
				}
			}
		});
		
		listview.setOnRefreshListener(new PullRefreshListview.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				switch (tab) {
				case 0:
					// Resetting the page to 0 before the task runs makes onPostExecute clear the
					// list, so a refresh replaces the rows instead of duplicating them.
					shiting_page = 0 ;
					new ShitingTask().execute() ;
					break;
				case 1:
					huodong_page = 0 ;
					new HuodongTask().execute() ;
					break;
				case 2:
					xuexiao_page = 0 ;
					new XuexiaoTask().execute() ;
					break;
				case 3:
					kecheng_page = 0 ;
					new KechengTask().execute() ;
					break;
				default:
					break;
				}
			}
		});
		
		listview.setOnLoadMoreListener(new PullBothListview.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				switch (tab) {
				case 0:
					// The page is raised before the request reads it; if the request returns
					// nothing, onPostExecute lowers it again.
					shiting_page ++  ;
					new ShitingTask().execute() ;
					break;
				case 1:
					huodong_page ++ ;
					new HuodongTask().execute() ;
					break;
				case 2:
					xuexiao_page ++ ;
					new XuexiaoTask().execute() ;
					break;
				case 3:
					kecheng_page ++ ;
					new KechengTask().execute() ;
					break;
				default:
					break;
				}
			}
		});
		
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Forwarded to the list view so its own scroll handling still receives the state
				// changes.
				listview.onScrollStateChanged(view, scrollState) ;
				// once scrolling stops, load the logos of the visible rows
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					// Walks each visible position once. With firstVisibleItem 3 and 5 visible
					// rows, this requests positions 3 to 7 and leaves start_index at 8, so a
					// repeated idle event without scrolling requests nothing.
					while(start_index < end_index){
						try {
							switch (tab) {
							case 0:
								{
									// Positions at or past the end of the list have no record
									// behind them and are skipped.
									if(start_index < shiting_list.size()){
										// The view is looked up once, now. If no on-screen view
										// carries that URL tag, img is null and the callback draws
										// nothing.
										final ImageView img = (ImageView)listview.findViewWithTag(shiting_list.get(start_index).getString("logo_url"));
										imgloader.loadBitmap(shiting_list.get(start_index).getString("logo_url"), new AsyncImageLoader.ImageCallback() {
											
											@Override
											public void imageLoaded(Bitmap image, String imageUrl) {
												if(img != null){
													img.setImageBitmap(image) ;
												}
											}
										});
									}
								}
								break;
							case 1:
								{
									if(start_index < huodong_list.size()){
										final ImageView img = (ImageView)listview.findViewWithTag(huodong_list.get(start_index).getString("logo_url"));
										imgloader.loadBitmap(huodong_list.get(start_index).getString("logo_url"), new AsyncImageLoader.ImageCallback() {
											
											@Override
											public void imageLoaded(Bitmap image, String imageUrl) {
												if(img != null){
													img.setImageBitmap(image) ;
												}
											}
										});
									}
								}
								break;
							case 2:
								{
									if(start_index < xuexiao_list.size()){
										final ImageView img = (ImageView)listview.findViewWithTag(xuexiao_list.get(start_index).getString("logo_url"));
										imgloader.loadBitmap(xuexiao_list.get(start_index).getString("logo_url"), new AsyncImageLoader.ImageCallback() {
											
											@Override
											public void imageLoaded(Bitmap image, String imageUrl) {
												if(img != null){
													img.setImageBitmap(image) ;
												}
											}
										});
									}
								}
								break;
							case 3:
								{
									if(start_index < kecheng_list.size()){
										final ImageView img = (ImageView)listview.findViewWithTag(kecheng_list.get(start_index).getString("logo_url"));
										imgloader.loadBitmap(kecheng_list.get(start_index).getString("logo_url"), new AsyncImageLoader.ImageCallback() {
											
											@Override
											public void imageLoaded(Bitmap image, String imageUrl) {
												if(img != null){
													img.setImageBitmap(image) ;
												}
											}
										});
									}
								}
								break;
							default:
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The increment sits outside the try, so a record missing logo_url still
						// moves the loop on instead of retrying the same position forever.
						start_index ++ ;
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				listview.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount) ;
				// Scrolling only records the range; loading waits for the idle state, so a fling
				// does not request every logo that passes by.
				start_index = firstVisibleItem ;
				end_index = firstVisibleItem + visibleItemCount ;
			}
		});
		// tab starts at 0, so the shiting adapter is shown first.
		listview.setAdapter(shitingAdapter);
		// Every list is fetched at page 0 straight away.
		new ShitingTask().execute() ;
		new HuodongTask().execute() ;
		new XuexiaoTask().execute() ;
		new KechengTask().execute() ;
	}
	
	
	public void leftbutton(View v){
		// leftbutton closes this screen; the handlers below open the goumai, zixun and xitong
		// screens.
		finish() ;
	}
	public void rightbutton(View v){
		
	}
	public void goumai(View v){
		Intent intent = new Intent(context,GoumaiActivity.class) ;
		startActivity(intent) ;
	}
	public void zixun(View v){
		Intent intent = new Intent(context,ZixunActivity.class) ;
		startActivity(intent) ;
	}
	
	public void xitong(View v){
		Intent intent = new Intent(context,XitongActivity.class) ;
		startActivity(intent) ;
	}
	
	class KechengTask extends AsyncTask<String, Object, String>{

		@Override
		protected String doInBackground(String... params) {
			try {
				// Requests one page of kecheng records for the stored user id. A timeout or a
				// missing id yields null, which onPostExecute treats as a failed load.
				return HttpRequest.sendGetFormMessage(Url.user_product+"?uid="+UserInfo.userinfo.getString("id")+"&page="+kecheng_page, "utf-8");
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null ;
		}
		
		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			// Both indicators are ended because the same task serves refresh and load-more.
			listview.onRefreshComplete() ;
			listview.onLoadMoreComplete() ;
			if(response != null){
				try {
					JSONArray result = new JSONArray(response) ;
					// Page 0 replaces the list; later pages append after the existing records.
					if(kecheng_page == 0){
						kecheng_list.clear() ;
					}
					for(int i = 0;i < result.length();i++){
						kecheng_list.add(result.getJSONObject(i)) ;
					}
					kechengAdapter.notifyDataSetChanged() ;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(kecheng_page > 0){
				// A failed load-more undoes its increment, so the next attempt asks for the same
				// page. For example, if page 2 fails, the counter returns to 1 and the next
				// load-more asks for 2 again; a failed page 0 stays at 0.
				kecheng_page -- ;
			}
		}
	}
	class XuexiaoTask extends AsyncTask<String, Object, String>{

		@Override
		protected String doInBackground(String... params) {
			try {
				// Same paging as KechengTask, but against Url.attention_org.
				return HttpRequest.sendGetFormMessage(Url.attention_org+"?uid="+UserInfo.userinfo.getString("id")+"&page="+xuexiao_page, "utf-8");
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null ;
		}
		
		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			listview.onRefreshComplete() ;
			listview.onLoadMoreComplete() ;
			if(response != null){
				try {
					JSONArray result = new JSONArray(response) ;
					if(xuexiao_page == 0){
						xuexiao_list.clear() ;
					}
					for(int i = 0;i < result.length();i++){
						xuexiao_list.add(result.getJSONObject(i)) ;
					}
					xuexiaoAdapter.notifyDataSetChanged() ;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(xuexiao_page > 0){
				xuexiao_page -- ;
			}
		}
	}
	class HuodongTask extends AsyncTask<String, Object, String>{

		@Override
		protected String doInBackground(String... params) {
			try {
				// Unlike the other tasks, this one sends user_id instead of uid and adds
				// user_auth, which MD5Utils computes from the stored password followed by the id.
				return HttpRequest.sendGetFormMessage(Url.user_activity+"?user_id="+UserInfo.userinfo.getString("id")+"&page="+huodong_page+"&user_auth="+MD5Utils.MD5(UserInfo.userinfo.getString("password")+UserInfo.userinfo.getString("id")), "utf-8");
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null ;
		}
		
		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			listview.onRefreshComplete() ;
			listview.onLoadMoreComplete() ;
			if(response != null){
				try {
					JSONArray result = new JSONArray(response) ;
					if(huodong_page == 0){
						huodong_list.clear() ;
					}
					for(int i = 0;i < result.length();i++){
						huodong_list.add(result.getJSONObject(i)) ;
					}
					huodongAdapter.notifyDataSetChanged() ;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(huodong_page > 0){
				// The same rollback as the other tasks keeps huodong_page pointing at the last
				// page that loaded.
				huodong_page -- ;
			}
		}
	}
	
	class ShitingTask extends AsyncTask<String, Object, String>{

		@Override
		protected String doInBackground(String... params) {
			try {
				// Shiting pages come from Url.audition with the same uid and page parameters.
				return HttpRequest.sendGetFormMessage(Url.audition+"?uid="+UserInfo.userinfo.getString("id")+"&page="+shiting_page, "utf-8");
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null ;
		}
		
		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			listview.onRefreshComplete() ;
			listview.onLoadMoreComplete() ;
			if(response != null){
				try {
					JSONArray result = new JSONArray(response) ;
					if(shiting_page == 0){
						shiting_list.clear() ;
					}
					for(int i = 0;i < result.length();i++){
						shiting_list.add(result.getJSONObject(i)) ;
					}
					shitingAdapter.notifyDataSetChanged() ;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(shiting_page > 0){
				// A failed shiting load-more returns the counter to the last page that loaded.
				shiting_page -- ;
			}
		}
	}
}
