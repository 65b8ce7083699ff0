/*
 * Builds and drives a screen that lists organisations from a server, filtered by category,
 * sub-category, age, region or current location, with paging, pull-to-refresh and a saved search
 * history. initView inflates the layout once, wires every listener and starts the first JigouTask
 * and TypeTask. Each filter choice updates one of the string fields, resets page to 0 and starts a
 * JigouTask, which posts all filter fields and replaces or extends list. One list view,
 * listview_fenlei1, is shared by the category, age and region pickers; shaixuen_type records which
 * picker filled it, so its click handler knows how to read the position.
 */
package com.zq.home.xuexiao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zq.home.search.SearchAdapter;
import com.zq.home.search.SearchJigouResultActivity;
import com.zq.kplan.R;
import com.zq.org.JigouActivity;
import com.zq.task.AsyncImageLoader;
import com.zq.task.HttpRequest;
import com.zq.user.UserInfo;
import com.zq.util.Common;
import com.zq.util.CommonUtils;
import com.zq.util.JsonUtils;
import com.zq.util.LocationUtils;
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

public class XuexiaoView {

	View xuexiaoView;
	public XuexiaoAdapter adapter;
	AsyncImageLoader imgload;
	ScrollListview listview;
	String[] type_child;
	Button btn_fenlei,btn_age,btn_quyu,btn_shouqi,btn_clearsearch;
	FenleiAdapter1 fenleiAdapter1;
	FenleiAdapter1 fenleiAdapter2;
	StringArrayAdapter ageAdapter;
	StringArrayAdapter quyuAdapter;
	StringArrayAdapter haopingAdapter;
	LinearLayout l_shaixuan;
	LinearLayout l_layout;
	ListView listview_fenlei1,listview_fenlei2,listview_history;
	Animation listin,listout;
	EditText et_title;
	public LinearLayout l_search;
	LinearLayout l_closesearch;	
	
	Context context;
	int screen_width;
	LayoutInflater inflater;
	View v;
	
	boolean fenleiisshow=false;
	LinearLayout l_nodata;
	ImageView iv_nodata;
	LinearLayout l_f;
	RelativeLayout l_loading;
	ImageView iv_loading;
	
	/**
	 * Rows shown by adapter; a page-0 result replaces them and a later page appends.
	 */
	List<JSONObject> list=new ArrayList<JSONObject>();
	int page=0;
	
	/**
	 * Every filter is sent as a string, and "-1" means that filter is not applied; JigouTask sends
	 * all of them on every request.
	 */
	String uid="-1",age="-1",region_d="-1",type="-1",type_sub="-1",keyword="-1",x="-1",y="-1";

	/**
	 * Updated on each scroll to the first visible row and one past the last visible row.
	 */
	int start_index,end_index;
	/**
	 * Row index in list_fenlei1 of the chosen parent category, used when the sub-category list's
	 * first row is picked.
	 */
	int fenlei1_postion=0;
	List<JSONObject> list_fenlei1=new ArrayList<JSONObject>();
	List<JSONObject> list_fenlei2=new ArrayList<JSONObject>();

	//搜索
	SearchAdapter searchAdapter;
	/**
	 * Persisted history in insertion order, while list_search holds the same objects newest first.
	 */
	JSONArray search_history;
	List<JSONObject> list_search=new ArrayList<JSONObject>();
    Animation loading_anim;
	
	@SuppressWarnings("deprecation")
	public XuexiaoView(Context context) {
		// The cast to Activity below means the context passed in must be an Activity, or
		// construction throws ClassCastException.
		this.context=context;    //还是 context，一般就是 Activity 对象。
		inflater=LayoutInflater.from(context);
		imgload=new AsyncImageLoader(context);
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		screen_width = dm.widthPixels;
	}

	public View initView(){
		// Builds the views only on the first call; later calls return the same v with its state
		// and listeners intact.
		if(v==null){
			v=inflater.inflate(R.layout.activity_xuexiao, null);
			
			// Without a logged-in user, uid stays "-1" in every request.
			if(UserInfo.userinfo!=null){
				try {
					uid=UserInfo.userinfo.getString("id");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			listin=AnimationUtils.loadAnimation(context, R.anim.translate_in);
			listout=AnimationUtils.loadAnimation(context, R.anim.translate_out);
			
			xuexiaoView=inflater.inflate(R.layout.v_xuexiao_info, null);
			l_loading=(RelativeLayout) xuexiaoView.findViewById(R.id.l_loading);
			loading_anim=AnimationUtils.loadAnimation(context, R.anim.overloading);
			// The loading overlay stays visible, spinning, until overfinished hides it after the
			// first JigouTask finishes.
			l_loading.setVisibility(View.VISIBLE);
			iv_loading=(ImageView) xuexiaoView.findViewById(R.id.iv_loading);
			Animation rotate = AnimationUtils.loadAnimation(context, R.anim.roloading);
			iv_loading.startAnimation(rotate);
			
			l_layout=(LinearLayout) v.findViewById(R.id.l_layout);
			l_layout.addView(xuexiaoView);
			listview=(ScrollListview)xuexiaoView.findViewById(R.id.listview);
			
			et_title=(EditText) v.findViewById(R.id.et_title);
			
			l_shaixuan=(LinearLayout) v.findViewById(R.id.l_shaixuan);
			listview_fenlei1=(ListView) v.findViewById(R.id.listview_fenlei1);
			listview_fenlei2=(ListView) v.findViewById(R.id.listview_fenlei2);

			listview_history=(ListView) v.findViewById(R.id.listview_history);
			l_search=(LinearLayout) v.findViewById(R.id.l_search);	
			
			btn_fenlei=(Button) v.findViewById(R.id.btn_fenlei);
			btn_age=(Button) v.findViewById(R.id.btn_age);
			btn_quyu=(Button) v.findViewById(R.id.btn_quyu);
			btn_shouqi=(Button) v.findViewById(R.id.btn_shouqi);
			btn_clearsearch=(Button) v.findViewById(R.id.btn_clearsearch);
			l_closesearch=(LinearLayout) v.findViewById(R.id.l_closesearch);
			l_closesearch.setVisibility(View.INVISIBLE);
			
			adapter=new XuexiaoAdapter(context,list,listview);	
			fenleiAdapter1=new FenleiAdapter1(context,list_fenlei1);
			fenleiAdapter2=new FenleiAdapter1(context,list_fenlei2);
			
			l_nodata=(LinearLayout) v.findViewById(R.id.l_nodata);
			iv_nodata=(ImageView)v.findViewById(R.id.iv_nodata);
			
			l_f=(LinearLayout) v.findViewById(R.id.l_f);
			// The l_f overlay is shown until tapped once; savef2 stores that, and readf2 keeps it
			// hidden on later launches.
			l_f.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					l_f.setVisibility(View.GONE);
					UserInfo.savef2(context, true);
				}
			});
			
			if(UserInfo.readf2(context)){
				l_f.setVisibility(View.GONE);
			}else{
				l_f.setVisibility(View.VISIBLE);
			}
			
			ageAdapter=new StringArrayAdapter(context, context.getResources().getStringArray(R.array.age2));
			haopingAdapter=new StringArrayAdapter(context, context.getResources().getStringArray(R.array.haoping));
			quyuAdapter=new StringArrayAdapter(context, context.getResources().getStringArray(R.array.quyu2));
			
			listview_fenlei1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onItemClick(AdapterView<?> arg0, View v,
						int position, long arg3) {
					try {
						fenleiAdapter1.setSelect(position);
						fenleiAdapter1.notifyDataSetChanged();
						// Holds the value set by fenlei, age or quyu when the panel was opened: 0
						// is category, 1 is age, 2 is region.
						switch (shaixuen_type) {
						case 0:
							// Row 0 clears both category and sub-category; list_fenlei2 is emptied
							// so no stale children remain.
							if(position==0){
								fenlei1_postion=0;
								type="-1";
								type_sub="-1";
								shouqi();
								page = 0;
								btn_fenlei.setText("所有分类");
								list_fenlei2.clear();
								adapter.notifyDataSetChanged();
								listview.setSelection(0);
								new JigouTask().execute();
							}else{
								fenlei1_postion=position;
								type=list_fenlei1.get(position).getString("id");
								// Another category row loads its sub-categories into the second
								// column instead of reloading the list; the position goes as a
								// string, and TypesubTask subtracts 1 to skip the extra first row.
								new TypesubTask().execute(type,""+position);
							}
							break;
						case 1:
							if(position==0){
								age="-1";
								btn_age.setText("年龄");
								shouqi();
								page = 0;
								adapter.notifyDataSetChanged();
								listview.setSelection(0);
								new JigouTask().execute();
							}else{
								btn_age.setText(context.getResources().getStringArray(R.array.age2)[position]);
								// Age codes start at 0 on row 1: position 1 sends age "0", and
								// position 0 sends "-1", meaning no filter.
								age=""+(position-1);
								shouqi();
								page = 0;
								adapter.notifyDataSetChanged();
								listview.setSelection(0);
								new JigouTask().execute();
							}
							break;
						case 2:

							// Coordinates are cleared on every region pick, so a location search
							// ends when any other region row is chosen.
							x="-1";
							y="-1";
							if(position==0){
								region_d="-1";
								btn_quyu.setText("区域");
								shouqi();
								page = 0;
								adapter.notifyDataSetChanged();
								listview.setSelection(0);
								new JigouTask().execute();
							}else if(position==1){
								// Latitude and longitude both 0 is taken to mean no fix; the panel
								// closes and the list keeps its previous filter.
								if(LocationUtils.latitude == 0 && LocationUtils.longitude == 0){
									shouqi();
									new AlertDialog.Builder(context).setTitle("提示")
											.setMessage("您没有开启定位设置，现在去设置吗？")
											.setNegativeButton("去设置", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											//定位服务设置
											Intent intent = new Intent();
											intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            								// Falls back to the general settings screen when no
            								// location settings screen exists; if that also fails,
            								// nothing more is done.
            								try{context.startActivity(intent); }catch(ActivityNotFoundException ex){//若機器沒有定位服務設置
                								intent.setAction(Settings.ACTION_SETTINGS);
                								try{context.startActivity(intent);}catch(Exception e){}
            								}
            								dialog.dismiss();									
										}
									}).setPositiveButton("残忍拒绝", new DialogInterface.OnClickListener() {										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									}).show();
								}else{
								btn_quyu.setText(context.getResources().getStringArray(R.array.quyu2)[position]);
								// Location search sends the coordinates with region_d "-1", so
								// region and location filters are never combined.
								region_d="-1";
								x=""+LocationUtils.latitude;
								y=""+LocationUtils.longitude;
								shouqi();
								page = 0;
								adapter.notifyDataSetChanged();
								listview.setSelection(0);
								new JigouTask().execute();
								}
							}else{
								// Region rows come after the "all" row and the location row, so
								// position 2 sends region "0" and position 5 sends "3".
								region_d=""+(position-2);
								btn_quyu.setText(context.getResources().getStringArray(R.array.quyu2)[position]);
								shouqi();
								page = 0;
								adapter.notifyDataSetChanged();
								listview.setSelection(0);
								new JigouTask().execute();	
							}
							break;
						default:
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}	
			});
			listview_fenlei2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View v, int position,
						long arg3) {
					// The first sub-category row means the whole parent category; the request runs
					// only if a parent is chosen, otherwise nothing happens.
					if(position==0){
						if(!type.equals("-1")){
							try {
								btn_fenlei.setText(list_fenlei1.get(fenlei1_postion).getString("name"));
								shouqi();	
								type_sub="-1";
								page = 0;
								adapter.notifyDataSetChanged();	
								listview.setSelection(0);
								new JigouTask().execute();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}else{
						try {
							// type stays as set by the parent pick, so the request carries both
							// the parent and this sub-category id.
							type_sub=list_fenlei2.get(position).getString("id");
							btn_fenlei.setText(list_fenlei2.get(position).getString("name"));
							shouqi();
							page = 0;
							adapter.notifyDataSetChanged();
							listview.setSelection(0);
							new JigouTask().execute();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}		
				}
			});
			
			listview.setAdapter(adapter);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position,
						long arg3) {
					Intent intent=new Intent(context,JigouActivity.class);					
					try {
						// The list view's positions are shifted by one against list, which is why
						// position-1 is used. This matches the pull-to-refresh header that a
						// PullRefreshListview-based list places at index 0.
						intent.putExtra("id", list.get(position-1).getString("id"));
						context.startActivity(intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			// Load-more moves to the next page, whose rows JigouTask appends; refresh returns to
			// page 0, whose result replaces the list.
			listview.setOnLoadMoreListener(new PullBothListview.OnLoadMoreListener() {			
				@Override
				public void onLoadMore() {
					page++;			
					ToastUtils.ShowInfoMessage("more");
					new JigouTask().execute();
				}
			});
			
			listview.setOnRefreshListener(new PullRefreshListview.OnRefreshListener() {			
				@Override
				public void onRefresh() {
					page=0;				
					ToastUtils.ShowInfoMessage("refresh");
					new JigouTask().execute();
				}
			});
			listview.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// Scroll events go back to the list view so its own pull handling keeps
					// working alongside this listener.
					listview.onScrollStateChanged(view, scrollState);
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING
							|| scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
						// adapter.isfling tells the adapter a scroll is in progress; on reaching
						// idle the list is redrawn with the flag cleared.
						adapter.isfling = true;
					} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						adapter.isfling = false;
						adapter.notifyDataSetChanged();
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
			
			btn_fenlei.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View arg0) {
					fenlei();
				}
			});
			
			btn_age.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View arg0) {
					age();	
				}
			});
			
			btn_quyu.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View arg0) {
					quyu();	
				}
			});
			
			btn_shouqi.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View arg0) {
					shouqi();
				}
			});

			
			l_closesearch.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View arg0) {
					closesearch();
				}
			});
			
			btn_clearsearch.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View arg0) {
					// Clearing empties the shown list and saves an empty array, so history is gone
					// after a restart too.
					list_search.clear();
					searchAdapter.notifyDataSetChanged();
					search_history=new JSONArray();
					UserInfo.saveSearch(context, search_history);
				}
			});
			
			//完成搜索事件
			et_title.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					// An empty query only hides the keyboard; returning false lets the editor go
					// on with its default handling.
					if (actionId == EditorInfo.IME_ACTION_SEARCH) {
						if(et_title.getText().toString().equals("")){
							CommonUtils.hideKeypad(context);
						}else{
							CommonUtils.hideKeypad(context);
							closesearch();
							Intent intent_search=new Intent(context,SearchJigouResultActivity.class);
							intent_search.putExtra("keyword", et_title.getText().toString());
							context.startActivity(intent_search);
							
							// The check is a substring match on the whole history JSON text, so a
							// query that appears inside any saved text is not stored again, e.g.
							// "ab" when "abc" was saved.
							if(!search_history.toString().contains(et_title.getText().toString())){
								JSONObject jobj=new JSONObject();
								try {
									jobj.put("name", et_title.getText().toString());
									list_search.add(0,jobj);
									searchAdapter.notifyDataSetChanged();
									search_history.put(jobj);
									UserInfo.saveSearch(context, search_history);
								} catch (JSONException e) {
									e.printStackTrace();
								}

								// The box is cleared only when a new entry was saved; a repeated
								// query stays in the box.
								et_title.setText("");
							}						
						}
					}
					return false;
				}
			});
			
			et_title.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					// Touching the box opens the history panel and closes the filter panel;
					// returning false lets the EditText still take the touch and place its cursor.
					if(l_search.getVisibility()==View.GONE){
						l_search.setVisibility(View.VISIBLE);	
						l_search.startAnimation(listin);
					}
					et_title.setCursorVisible(true);
					l_closesearch.setVisibility(View.VISIBLE);
					
					shouqi();
					return false;
				}
			});

			search_history =UserInfo.readSearch(context);
			// With no saved history, an empty array is stored so later saves and the contains
			// check have an array to work with.
			if(search_history==null){
				search_history =new JSONArray();
				UserInfo.saveSearch(context, search_history);			
			}
			searchAdapter=new SearchAdapter(context, list_search);
			listview_history.setAdapter(searchAdapter);
			for(int i=0;i<search_history.length(); i++){
				try {
					// Each saved entry is inserted at index 0, reversing the order: saved [a, b,
					// c] is shown as c, b, a, newest first.
					list_search.add(0,search_history.getJSONObject(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			searchAdapter.notifyDataSetChanged();
			listview_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position,
						long arg3) {
					CommonUtils.hideKeypad(context);
					closesearch();
					
					Intent intent_search=new Intent(context,SearchJigouResultActivity.class);
					try {
						intent_search.putExtra("keyword", list_search.get(position).getString("name"));
						context.startActivity(intent_search);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			
			// Both initial tasks start together; the categories come from Common.type_list, while
			// the first page comes from the server.
			new JigouTask().execute();
			new TypeTask().execute();
			et_title.setCursorVisible(false);
		}
		return v;
	}
	
	public void showFenlei(){
		
	}
	
	/**
	 * Does the same as tapping the l_f overlay: hides it and stores that it was seen.
	 */
	public void setjiaocheng(){
		l_f.setVisibility(View.GONE);
		UserInfo.savef2(context, true);
	}
	
	/**
	 * Runs after every JigouTask, but only the first call does anything: once the overlay is GONE
	 * the check skips it.
	 */
	public void overfinished(){
		if(l_loading.getVisibility()!=View.GONE){
			l_loading.startAnimation(loading_anim);
			Handler handler=new Handler();
			// The 200 ms delay lets loading_anim play before the overlay is removed.
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					l_loading.setVisibility(View.GONE);
				}
			}, 200);
		}
	}
	
	//重新加载某一分类
	public void setFenlei(String type,String fenlei){
		// Picks a category from outside this view and clears every other filter, including
		// location; list is only replaced when the page-0 result arrives.
		btn_fenlei.setText(fenlei);
		btn_age.setText("年龄");
		btn_quyu.setText("区域");
		
		this.type=type;
		type_sub="-1";
		age="-1";
		region_d="-1";
		x="-1";
		y="-1";
		page=0;
		
		adapter.notifyDataSetChanged();
		listview.setSelection(0);
		new JigouTask().execute();
	}
	
	/**
	 * Written only by fenlei, age and quyu, and read by the shared picker's click handler.
	 */
	int shaixuen_type=0;
	public void fenlei(){
		// fenlei, age and quyu all close the panel if it is open, whichever picker is showing, so
		// a second tap on any of the three buttons hides it.
		if(l_shaixuan.getVisibility()==View.VISIBLE){
			shouqi();
		}else{
			shaixuen_type=0;
			l_shaixuan.setVisibility(View.VISIBLE);
			l_shaixuan.startAnimation(listin);
			listview_fenlei1.setVisibility(View.VISIBLE);
			listview_fenlei2.setVisibility(View.VISIBLE);
			
			// Category mode shows both columns without dividers, while age and region use one
			// column with 1-pixel dividers.
			listview_fenlei1.setDividerHeight(0);
			listview_fenlei2.setDividerHeight(0);
		
			listview_fenlei1.setAdapter(fenleiAdapter1);
			listview_fenlei2.setAdapter(fenleiAdapter2);
			
			closesearch();
		}
	}
	
	public void age(){
		if(l_shaixuan.getVisibility()==View.VISIBLE){
			shouqi();
		}else{
			shaixuen_type=1;
			l_shaixuan.setVisibility(View.VISIBLE);
			l_shaixuan.startAnimation(listin);
			listview_fenlei1.setVisibility(View.VISIBLE);
			listview_fenlei2.setVisibility(View.GONE);

			listview_fenlei1.setDividerHeight(1);
			listview_fenlei2.setDividerHeight(1);
			
			listview_fenlei1.setAdapter(ageAdapter);
		
			closesearch();
		}
	}
	
	public void quyu(){
		if(l_shaixuan.getVisibility()==View.VISIBLE){
			shouqi();
		}else{
			shaixuen_type=2;
			l_shaixuan.setVisibility(View.VISIBLE);
			l_shaixuan.startAnimation(listin);
			listview_fenlei1.setVisibility(View.VISIBLE);
			listview_fenlei2.setVisibility(View.GONE);
			
			listview_fenlei1.setDividerHeight(1);
			listview_fenlei2.setDividerHeight(1);
		
			listview_fenlei1.setAdapter(quyuAdapter);
		
			closesearch();
		}
	}
	
	
	public void shouqi(){
		// Closing while already hidden is skipped, so the out animation never plays on a hidden
		// panel.
		if(l_shaixuan.getVisibility()!=View.GONE){
			l_shaixuan.startAnimation(listout);
			
			Handler handler=new Handler();
			// The 150 ms delay lets listout play before the panel becomes GONE; visibility is
			// still VISIBLE during that time.
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					l_shaixuan.setVisibility(View.GONE);
				}
			}, 150);
		}
	}
	
	public void closesearch(){
		// The close button is made INVISIBLE rather than GONE, so the header layout keeps its
		// space.
		if(l_search.getVisibility()==View.VISIBLE){
			CommonUtils.hideKeypad(context);
			et_title.setCursorVisible(false);
			l_closesearch.setVisibility(View.INVISIBLE);
			l_search.setVisibility(View.GONE);
		}
	}
	
	class JigouTask extends AsyncTask<String, Object, String>{	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The refresh header is shown only when rows already exist; the first load relies on
			// the loading overlay.
			if(list.size()!=0){
				listview.onRefreshStart();
			}
		}

		@Override
		protected String doInBackground(String... params){
			String result = null;
			try {
				// Reads page and the filter fields on the background thread at the moment it runs,
				// so a change made after execute can still reach this request.
				result=HttpRequest.sendPostFormMessage(JsonUtils.JigouJson(page,uid,keyword,region_d,age,type,type_sub,x,y),Url.org_condition, "utf-8");	

			} catch (SocketTimeoutException e) {
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Both the refresh and load-more indicators are ended whatever the result, since one
			// task serves both gestures.
			listview.onRefreshComplete();
			listview.onLoadMoreComplete();
			overfinished();
			// A null result, from a timeout or a failed request, leaves the current list
			// unchanged.
			if(result!=null){
				// Page 0 clears before parsing, so a refresh or new filter replaces the rows,
				// while later pages add to them.
				if(page==0){
					list.clear();
				}
				try {
					ToastUtils.ShowInfoMessage(result);
					JSONArray jarray=new JSONArray(result);
					for(int i=0;i<jarray.length();i++){
							list.add(jarray.getJSONObject(i));
					}
					adapter.notifyDataSetChanged();
					
					// An empty list after a page-0 reply shows the no-data panel and starts its
					// frame animation; any rows hide the panel.
					if(list.size()==0){
						l_nodata.setVisibility(View.VISIBLE);
						AnimationDrawable animloading=(AnimationDrawable) context.getResources().getDrawable(R.drawable.nodataanim);
						iv_nodata.setBackgroundDrawable(animloading);
						animloading.start();
					}else{
						l_nodata.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// On bad JSON the list is redrawn anyway; for page 0 it was already cleared,
					// so the list ends up empty.
					adapter.notifyDataSetChanged();
				}
			}
		}	
	}
	

	class TypeTask extends AsyncTask<String, Object, String>{
		@Override
		protected String doInBackground(String... params){
			// The category list is read from Common.type_list as JSON text and parsed on the UI
			// thread in onPostExecute.
			return Common.type_list.toString();
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result!=null){
				try {
					JSONArray jarray=new JSONArray(result);
					// An extra first entry with id "-1" is inserted, which is why every real
					// category sits one row below its index in the array.
					JSONObject jobj = new JSONObject();
					jobj.put("id", "-1");
					jobj.put("name", "全部分类");
					jobj.put("total_count", 0);
					list_fenlei1.add(jobj);	
					// type_child gets one slot per real category, and "" marks a slot whose
					// sub-categories have not been fetched yet.
					type_child=new String[jarray.length()];
					for(int i=0;i<jarray.length();i++){
						list_fenlei1.add(jarray.getJSONObject(i));
						type_child[i]="";
					}
					fenleiAdapter1.notifyDataSetChanged();	
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}		
		}
	}
	
	class TypesubTask extends AsyncTask<String, Object, String>{
		int position;
		String pid;
		@Override
		protected String doInBackground(String... params){
			String result = null;
			try {
				// params[0] is the parent id and params[1] the clicked row; subtracting 1 skips
				// the extra first row, so row 3 uses type_child[2].
				position=Integer.parseInt(params[1])-1;
				pid=params[0];
				// sub-types are fetched once per parent and cached in type_child
				if(type_child[position].equals("")){
					// The reply is not cached here; onPostExecute stores it only after it parses
					// as a JSON array, so a failed fetch is tried again next time.
					result=HttpRequest.sendGetFormMessage(Url.class_type_sub+"?pid="+pid, "utf-8");
				}else{
					result=type_child[position];
				}					
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result!=null){
				try {
					JSONArray jarray=new JSONArray(result);
					// A reply that was read from the cache is stored again unchanged.
					type_child[position]=result;
					
					list_fenlei2.clear();
					// The first row with id "-1" and the parent's pid lets the second column's row
					// 0 handler pick the whole parent category.
					JSONObject jobj = new JSONObject();
					jobj.put("id", "-1");
					jobj.put("name", "全部分类");
					jobj.put("total_count", 0);
					jobj.put("sort", 0);
					jobj.put("pid", pid);
					list_fenlei2.add(jobj);
				
					for(int i=0;i<jarray.length();i++){
						list_fenlei2.add(jarray.getJSONObject(i));
					}
					fenleiAdapter2.notifyDataSetChanged();	
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}		
		}
	}

}
