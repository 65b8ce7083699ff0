/*
 * Builds and runs a course-listing screen: a paged course list, a filter panel (category, age,
 * region) and a search overlay with saved history. initView inflates everything once, wires all
 * listeners and starts the first course load and category load. KechengTask posts the shared
 * filter fields and `page` to the server, then fills `list`. Filter clicks, refresh and load-more
 * all work the same way: they change those fields and start a new KechengTask. initView must run
 * before the public panel methods, because those methods use the views it looks up.
 */
package com.zq.home.kecheng;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Handler;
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
import com.zq.home.search.SearchKechengResultActivity;
import com.zq.home.xuexiao.FenleiAdapter1;
import com.zq.home.xuexiao.StringArrayAdapter;
import com.zq.kplan.R;
import com.zq.product.ProductActivity;
import com.zq.task.AsyncImageLoader;
import com.zq.task.HttpRequest;
import com.zq.user.UserInfo;
import com.zq.util.Common;
import com.zq.util.CommonUtils;
import com.zq.util.JsonUtils;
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

/**
 * The host gets the screen's view tree from initView and can then drive the filter panel, the
 * search overlay and the tutorial overlay through the public methods.
 */
public class KechengView {

	View v;
	Context context;
	LayoutInflater inflater;
	
	LinearLayout l_layout;
	
	//课程界面
	RelativeLayout l_loading;
	Animation loading_anim;
	ImageView iv_loading;
	
	ScrollListview listview;
	ListView listview_fenlei1,listview_fenlei2,listview_history;
	EditText et_title;
	public LinearLayout l_search;
	//搜索部分
	LinearLayout l_closesearch;
	Button btn_fenlei,btn_age,btn_quyu,btn_shouqi,btn_clearsearch;
	
	LinearLayout l_f;
	
	/**
	 * Rows of the course list, shared with KechengAdapter. A response for page 0 replaces the
	 * contents; responses for later pages are appended.
	 */
	List<JSONObject> list = new ArrayList<JSONObject>();
	public KechengAdapter adapter;
	
	/**
	 * Zero-based page index sent with each request. Refresh and every filter change reset it to 0;
	 * load-more increments it.
	 */
	int page = 0;
	/**
	 * Each of these filters uses "-1" to mean no filter, and all five go into every request.
	 * `keyword` stays "-1" here, because a search opens SearchKechengResultActivity instead.
	 */
	String age = "-1";
	String region_d = "-1";
	String type = "-1";
	String type_sub = "-1";
	String keyword = "-1";
	
	AsyncImageLoader imgload;
	
	/**
	 * Row picked in the main category list, kept so the button label can be restored when the
	 * "all" subcategory row is picked.
	 */
	int fenlei1_postion = 0;
	List<JSONObject> list_fenlei1 = new ArrayList<JSONObject>();
	List<JSONObject> list_fenlei2 = new ArrayList<JSONObject>();
	FenleiAdapter1 fenleiAdapter1;
	FenleiAdapter1 fenleiAdapter2;
	
	Animation listin,listout;
	
	JSONArray search_history;
	
	/**
	 * Visible row range, updated on every scroll callback.
	 */
	int start_index;
	int end_index;

	LinearLayout l_shaixuan;
	/**
	 * Which panel is open (0 category, 1 age, 2 region). It decides how a click in
	 * listview_fenlei1 is read, because that one list shows whichever adapter the open panel set.
	 */
	int shaixuen_type = 0;
	
	StringArrayAdapter ageAdapter;
	StringArrayAdapter quyuAdapter;
	StringArrayAdapter haopingAdapter;
	
	SearchAdapter searchAdapter;
	List<JSONObject> list_search = new ArrayList<JSONObject>();
	
	LinearLayout l_nodata;
	ImageView iv_nodata;
	
	/**
	 * Builds no views; initView does that on first call.
	 */
	public KechengView(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		imgload = new AsyncImageLoader(context);
	}
	
	/**
	 * Inflates only when `v` is null, so repeated calls return the same tree without adding
	 * listeners again or starting new requests.
	 */
	public View initView()
	{
		if(v == null)
		{
			listin = AnimationUtils.loadAnimation(context, R.anim.translate_in);
			listout = AnimationUtils.loadAnimation(context, R.anim.translate_out);
			
			v = inflater.inflate(R.layout.activity_kecheng, null);
			
			l_layout = (LinearLayout)v.findViewById(R.id.l_layout);
			
			// The course part is a separate layout, inflated and added into l_layout; its views
			// are looked up on `kecheng`, not on `v`.
			View kecheng = inflater.inflate(R.layout.v_kecheng_info, null);
			l_layout.addView(kecheng);
			
			//课程部分
			l_loading = (RelativeLayout)kecheng.findViewById(R.id.l_loading);
			loading_anim = AnimationUtils.loadAnimation(context, R.anim.overloading);
			// The loading overlay stays up until the first KechengTask finishes, when overfinished
			// fades it out.
			l_loading.setVisibility(View.VISIBLE);
			iv_loading = (ImageView)kecheng.findViewById(R.id.iv_loading);
			Animation rotate =AnimationUtils.loadAnimation(context, R.anim.roloading);
			iv_loading.startAnimation(rotate);
			
			listview = (ScrollListview)kecheng.findViewById(R.id.listview);
			
			adapter =  new KechengAdapter(context, list, listview);
			
			//搜索部分
			et_title = (EditText)v.findViewById(R.id.et_title);
			l_shaixuan = (LinearLayout)v.findViewById(R.id.l_shaixuan);
			listview_fenlei1 = (ListView)v.findViewById(R.id.listview_fenlei1);
			listview_fenlei2 = (ListView)v.findViewById(R.id.listview_fenlei2);
			listview_history = (ListView)v.findViewById(R.id.listview_history);
			l_search = (LinearLayout)v.findViewById(R.id.l_search);
			btn_fenlei = (Button)v.findViewById(R.id.btn_fenlei);
			btn_age = (Button)v.findViewById(R.id.btn_age);
			btn_quyu = (Button)v.findViewById(R.id.btn_quyu);
			btn_shouqi = (Button)v.findViewById(R.id.btn_shouqi);
			btn_clearsearch = (Button)v.findViewById(R.id.btn_clearsearch);
			l_closesearch = (LinearLayout)v.findViewById(R.id.l_closesearch);
			
			// INVISIBLE rather than GONE, so the close-search control keeps its space in the
			// layout while hidden.
			l_closesearch.setVisibility(View.INVISIBLE);
			
			fenleiAdapter1 = new FenleiAdapter1(context, list_fenlei1);
			fenleiAdapter2 = new FenleiAdapter1(context, list_fenlei2);
			
			//无数据提示界面
			l_nodata = (LinearLayout)v.findViewById(R.id.l_nodata);
			iv_nodata = (ImageView)v.findViewById(R.id.iv_nodata);
			
			//教程部分
			l_f = (LinearLayout)v.findViewById(R.id.l_f);
			l_f.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					l_f.setVisibility(View.GONE);
					
					UserInfo.savef3(context, true);
				}
			});
			
			// The tutorial overlay is shown until it has been tapped once; the tap saves the flag
			// through savef3.
			if(UserInfo.readf3(context))
			{
				l_f.setVisibility(View.GONE);
			}else{
				l_f.setVisibility(View.VISIBLE);
			}
			
			ageAdapter = new StringArrayAdapter(context, context.getResources().getStringArray(R.array.age2));
			haopingAdapter = new StringArrayAdapter(context, context.getResources().getStringArray(R.array.haoping));
			quyuAdapter = new StringArrayAdapter(context, context.getResources().getStringArray(R.array.quyu));
			
			listview_fenlei1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
					try {
						fenleiAdapter1.setSelect(position);
						fenleiAdapter1.notifyDataSetChanged();
						
					// Reads the clicked row according to the panel that shaixuen_type says is
					// open.
					switch (shaixuen_type) {
					case 0:
						// Row 0 is the "all categories" placeholder added by TypeTask. It clears
						// both category filters and the subcategory list, then reloads the courses
						// straight away.
						if(position == 0)
						{
							fenlei1_postion = 0;
							type  = "-1";
							type_sub = "-1";
							shouqi();
							page = 0;
							btn_fenlei.setText("所有分类");
							list_fenlei2.clear();
							// `list` still holds the old rows here. Because `page` is 0,
							// onPostExecute replaces them when the new result arrives.
							adapter.notifyDataSetChanged();
							listview.setSelection(0);
							new KechengTask().execute();
						}else{
							// Any other row only sets `type` and loads its subcategories; the
							// course list is reloaded when a row in listview_fenlei2 is picked.
							// The row position is passed as text so TypesubTask can find its cache
							// slot.
							fenlei1_postion = position;
							type = list_fenlei1.get(position).getString("id");
							new TypesubTask().execute(type,position+"");
						}
						break;
					case 1:
						if(position == 0)
						{
							//选择了全部
							age = "-1";
							btn_age.setText("年龄");
							shouqi();
							
							page = 0;
							adapter.notifyDataSetChanged();
							listview.setSelection(0);
							new KechengTask().execute();
						}else{
							// The age filter sent to the server is the row index minus one. For
							// example, row 2 sends "1". Row 0 is "all" and sends "-1".
							age = (position - 1)+"";
							btn_age.setText(context.getResources().getStringArray(R.array.age2)[position]);
							shouqi();
							
							page = 0;
							adapter.notifyDataSetChanged();
							listview.setSelection(0);
							new KechengTask().execute();
						}
						break;
					case 2:
						if(position == 0)
						{
							//选择了全部
							region_d = "-1";
							btn_quyu.setText("区域");
							shouqi();
							
							page = 0;
							adapter.notifyDataSetChanged();
							listview.setSelection(0);
							new KechengTask().execute();
						}else{
							// Uses the same scheme as age: row 3 sends "2", and row 0 sends "-1".
							region_d = (position - 1)+"";
							btn_quyu.setText(context.getResources().getStringArray(R.array.quyu)[position]);
							shouqi();
							
							page = 0;
							adapter.notifyDataSetChanged();
							listview.setSelection(0);
							new KechengTask().execute();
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
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Row 0 is the "all" placeholder that TypesubTask puts first. When a main
					// category is set, picking it filters by that category alone and restores its
					// name on the button. When `type` is "-1", the click does nothing.
					if(position == 0)
					{
						if(!type.equals("-1"))
						{
							try {
								btn_fenlei.setText(list_fenlei1.get(fenlei1_postion).getString("name"));
								shouqi();

								type_sub = "-1";
								page = 0;
								adapter.notifyDataSetChanged();
								listview.setSelection(0);
								new KechengTask().execute();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}else{
						try {
							type_sub = list_fenlei2.get(position).getString("id");
							btn_fenlei.setText(list_fenlei2.get(position).getString("name"));
							shouqi();
							page = 0;
							adapter.notifyDataSetChanged();
							listview.setSelection(0);
							new KechengTask().execute();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
			
			//课程部分
			
			listview.setAdapter(adapter);
			listview.setOnLoadMoreListener(new PullBothListview.OnLoadMoreListener() {
				@Override
				public void onLoadMore() {
					// With `page` above 0, onPostExecute appends the new rows instead of replacing
					// the list.
					page ++;
					adapter.isInit = false;
					ToastUtils.ShowInfoMessage("more");
					new KechengTask().execute();
				}
			});
			
			listview.setOnRefreshListener(new PullRefreshListview.OnRefreshListener() {
				
				@Override
				public void onRefresh() {
					page = 0;
					adapter.isInit = false;
					ToastUtils.ShowInfoMessage("refresh");
					new KechengTask().execute();
				}
			});
			
			listview.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// Each event goes first to the list's own handler, so its pull behaviour still
					// sees scrolling, and then sets the adapter's fling flag.
					listview.onScrollStateChanged(view, scrollState);
					
					if(scrollState == SCROLL_STATE_FLING || scrollState == SCROLL_STATE_TOUCH_SCROLL)
					{
						adapter.isfling = true;
					}else if(scrollState == SCROLL_STATE_IDLE)
					{
						adapter.isfling = false;
						adapter.notifyDataSetChanged();
					}
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					listview.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
					// `end_index` is exclusive: for example, first row 4 with 6 rows visible gives
					// 4 to 10.
					start_index = firstVisibleItem;
					end_index = firstVisibleItem + visibleItemCount;
				}
			});
			
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					Intent intent = new Intent(context,ProductActivity.class);
					try {
						ToastUtils.ShowInfoMessage(position+"");
						// The clicked position is one ahead of the data index, so position 1 reads
						// list index 0.
						intent.putExtra("id", list.get(position-1).getString("pid"));
						intent.putExtra("cid", list.get(position-1).getString("id"));
						context.startActivity(intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			
			btn_fenlei.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fenlei();
					
				}
			});
			
			btn_age.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					age();
					
				}
			});
			
			btn_quyu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					quyu();
				}
			});
			
			btn_shouqi.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					shouqi();
				}
			});
			
			l_closesearch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closesearch();
				}
			});
			
			btn_clearsearch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Empties both the shown history and the stored copy, so the cleared state
					// survives a restart.
					list_search.clear();
					searchAdapter.notifyDataSetChanged();
					
					search_history = new JSONArray();
					UserInfo.saveSearch(context, search_history);
				}
			});
			
			//搜索部分
			et_title.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if(actionId == EditorInfo.IME_ACTION_SEARCH)
					{
						if(et_title.getText().toString().equals(""))
						{
							//内容为空，不执行搜索
							CommonUtils.hideKeypad(context);
						}else{
							//执行搜索
							
							//隐藏键盘
							CommonUtils.hideKeypad(context);
							
							//关闭搜索界面
							closesearch();
							
							//进入搜索列表界面
							Intent intent = new Intent(context,SearchKechengResultActivity.class);
							intent.putExtra("keyword", et_title.getText().toString());
							context.startActivity(intent);
							
							//保存在历史记录中
							if(!search_history.toString().contains(et_title.getText().toString()))
							{
								JSONObject jobj = new JSONObject();
								try {
									jobj.put("name", et_title.getText().toString());
									
									// The entry goes to the front of the shown list but the end of
									// the stored array. Loading reverses the stored order, so the
									// newest entry is first in both paths.
									list_search.add(0, jobj);
									searchAdapter.notifyDataSetChanged();
									
									search_history.put(jobj);
									UserInfo.saveSearch(context, search_history);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
								et_title.setText("");
							}
						}
					}
					// Returning false leaves the default editor-action handling in place.
					return false;
				}
			});
			
			et_title.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Touching the field slides in the search overlay if it is hidden, shows the
					// close control and collapses any open filter panel.
					if(l_search.getVisibility() == View.GONE)
					{
						l_search.setVisibility(View.VISIBLE);
						l_search.startAnimation(listin);
					}
					et_title.setCursorVisible(true);
					l_closesearch.setVisibility(View.VISIBLE);
					shouqi();
					return false;
				}
			});
			
			search_history = UserInfo.readSearch(context);
			// A null result means no history was ever saved, so an empty array is stored at once.
			if(search_history == null)
			{
				search_history = new JSONArray();
				UserInfo.saveSearch(context, search_history);
			}
			
			searchAdapter = new SearchAdapter(context, list_search);
			listview_history.setAdapter(searchAdapter);
			// Inserting each item at index 0 reverses the stored order: stored [a,b,c] shows as
			// c,b,a, newest first.
			for(int i=0;i<search_history.length();i++)
			{
				try {
					list_search.add(0,search_history.getJSONObject(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			searchAdapter.notifyDataSetChanged();
			
			listview_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					//隐藏键盘
					CommonUtils.hideKeypad(context);
					
					//关闭搜索界面
					closesearch();
					
					//进入搜索列表界面
					Intent intent = new Intent(context,SearchKechengResultActivity.class);
					try {
						intent.putExtra("keyword", list_search.get(position).getString("name"));
						context.startActivity(intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			
			new KechengTask().execute();
			new TypeTask().execute();
			
			et_title.setCursorVisible(false);
		}
		return v;
	}
	
	/**
	 * Sends the current filters and `page` as a form POST. A null result, from a timeout, leaves
	 * `list` unchanged but still stops the refresh and load-more indicators.
	 */
	class KechengTask extends AsyncTask<String, Object, String>
	{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// The refresh header is shown only when rows already exist; the first load relies on
			// the l_loading overlay instead.
			if(list.size()!=0)
				listview.onRefreshStart();
		}
		@Override
		protected String doInBackground(String... params) {
			try {
				
				return HttpRequest.sendPostFormMessage(JsonUtils.KechengJson(page, keyword, region_d, age, type, type_sub), Url.product_condition,"utf-8");
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			listview.onRefreshComplete();
			listview.onLoadMoreComplete();
			overfinished();
			
			// An unparsable response leaves the rows that are already there and only redraws them.
			if(result != null)
			{
				if(page == 0)
				{
					list.clear();
				}
				try {
					
					ToastUtils.ShowInfoMessage(result);
					
					JSONArray jarray = new JSONArray(result);
					for(int i=0;i<jarray.length();i++)
					{
						list.add(jarray.getJSONObject(i));
					}
					
					adapter.notifyDataSetChanged();

					// Once the update leaves no rows, the no-data panel is shown with its frame
					// animation started.
					if(list.size() == 0)
					{
						l_nodata.setVisibility(View.VISIBLE);
						AnimationDrawable animloading=(AnimationDrawable) context.getResources().getDrawable(R.drawable.nodataanim);
						iv_nodata.setBackgroundDrawable(animloading);
						animloading.start();
					}else{
						l_nodata.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * Plays the fade on the loading overlay and hides it 200 ms later so the animation can finish
	 * first. The GONE check makes every call after the first do nothing.
	 */
	public void overfinished()
	{
		if(l_loading.getVisibility() != View.GONE)
		{
			l_loading.startAnimation(loading_anim);
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					l_loading.setVisibility(View.GONE);
				}
			}, 200);
		}
	}
	
	/**
	 * Toggles the panel: if it is open, it closes; otherwise it opens in category mode with both
	 * lists and closes the search overlay. age and quyu follow the same pattern with a single
	 * list.
	 */
	public void fenlei()
	{
		if(l_shaixuan.getVisibility() == View.VISIBLE)
		{
			shouqi();
		}else{
			shaixuen_type = 0;
			
			l_shaixuan.setVisibility(View.VISIBLE);
			l_shaixuan.startAnimation(listin);
			
			listview_fenlei1.setVisibility(View.VISIBLE);
			listview_fenlei2.setVisibility(View.VISIBLE);
			
			listview_fenlei1.setDividerHeight(0);
			listview_fenlei2.setDividerHeight(0);
			
			listview_fenlei1.setAdapter(fenleiAdapter1);
			listview_fenlei2.setAdapter(fenleiAdapter2);
			
			closesearch();
		}
	}
	
	public void age()
	{
		if(l_shaixuan.getVisibility() == View.VISIBLE)
		{
			shouqi();
		}else{
			shaixuen_type = 1;
			
			l_shaixuan.setVisibility(View.VISIBLE);
			l_shaixuan.startAnimation(listin);
			
			listview_fenlei1.setVisibility(View.VISIBLE);
			listview_fenlei2.setVisibility(View.GONE);
			
			// The age and region panels show dividers; the category panel sets them to 0.
			listview_fenlei1.setDividerHeight(1);
			listview_fenlei2.setDividerHeight(1);
			
			listview_fenlei1.setAdapter(ageAdapter);
			
			closesearch();
		}
	}
	
	public void quyu()
	{
		if(l_shaixuan.getVisibility() == View.VISIBLE)
		{
			shouqi();
		}else{
			shaixuen_type = 2;
			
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
	
	/**
	 * Plays the slide-out and sets GONE after 150 ms. When the panel is already GONE, nothing
	 * happens, so callers may call this without checking.
	 */
	public void shouqi()
	{
		if(l_shaixuan.getVisibility() != View.GONE)
		{
			l_shaixuan.startAnimation(listout);
			
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					l_shaixuan.setVisibility(View.GONE);
				}
			}, 150);
		}
	}
	
	/**
	 * Acts only while the search overlay is visible: it hides the keypad, the cursor and the close
	 * control.
	 */
	public void closesearch()
	{
		if(l_search.getVisibility() == View.VISIBLE)
		{
			CommonUtils.hideKeypad(context);
			et_title.setCursorVisible(false);
			l_closesearch.setVisibility(View.INVISIBLE);
			l_search.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Reads the category list from Common.type_list instead of the network. It puts an "all" row
	 * at index 0 of list_fenlei1, then one row per category, and gives type_child one empty slot
	 * per real category.
	 */
	class TypeTask extends AsyncTask<String, Object, String>
	{
		@Override
		protected String doInBackground(String... params) {
			return Common.type_list.toString();
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			if(result != null)
			{
				try {
					JSONArray jarray = new JSONArray(result);
					
					JSONObject jobj = new JSONObject();
					jobj.put("id", "-1");
					jobj.put("name", "全部分类");
					jobj.put("total_count",0);
					list_fenlei1.add(jobj);
					type_child = new String[jarray.length()];
					for(int i=0;i<jarray.length();i++)
					{
						list_fenlei1.add(jarray.getJSONObject(i));
						type_child[i] = "";
					}
					
					fenleiAdapter1.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Cache of raw subcategory JSON text, one slot per category, indexed by category row minus
	 * one. An empty string means not fetched yet.
	 */
	String[] type_child;
	
	class TypesubTask extends AsyncTask<String, Object, String>
	{
		int position;
		String pid;
		@Override
		protected String doInBackground(String... params) {
			
			try {
				// Row 0 is the "all" placeholder, so row 1 maps to slot 0.
				position = Integer.parseInt(params[1]) - 1;
				pid = params[0];
				// An empty slot is filled by a GET with the category id as `pid`; a filled slot
				// returns its cached text without a request.
				if(type_child[position].equals(""))
				{
					return HttpRequest.sendGetFormMessage(Url.class_type_sub + "?pid="+pid,"utf-8");
				}else{
					return type_child[position];
				}
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result != null)
			{
				try {
					JSONArray jarray = new JSONArray(result);
					
					// Text is cached only after it parses as a JSON array, so an unparsable
					// response is fetched again next time.
					type_child[position] = result;
					
					list_fenlei2.clear();
					
					// The placeholder carries `pid` and `sort` like a real subcategory entry,
					// which gives the adapter the same keys to read in every row.
					JSONObject jobj = new JSONObject();
					jobj.put("id", "-1");
					jobj.put("name", "全部分类");
					jobj.put("total_count", 0);
					jobj.put("sort", 0);
					jobj.put("pid", pid);
					list_fenlei2.add(jobj);
					
					for(int i=0;i<jarray.length();i++)
					{
						list_fenlei2.add(jarray.getJSONObject(i));
					}
					
					fenleiAdapter2.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Hides the tutorial overlay and saves the same flag a tap on it saves, so it stays hidden
	 * next time.
	 */
	public void setjiaocheng()
	{
		l_f.setVisibility(View.GONE);
		UserInfo.savef3(context, true);
	}

}
