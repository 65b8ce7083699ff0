/*
 * Builds a course search screen as a plain object whose initView inflates the layout once and
 * wires a filter panel, a search box with stored history, and a pull-to-refresh, load-more result
 * list. The fields age, region_d, type, type_sub, keyword and page make up the query. Filter,
 * search and list handlers update them and start a KechengTask, which posts them and either
 * replaces the result list (page 0) or appends to it. TypeTask fills the first-level categories
 * from Common.type_list and sizes the type_child cache. TypesubTask loads the second-level
 * categories for a chosen row, caching each raw response by position.
 */
package com.zq.home.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.zq.home.kecheng.KechengAdapter;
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
import com.zq.view.PullBothListview.OnLoadMoreListener;
import com.zq.view.PullRefreshListview.OnRefreshListener;
import com.zq.view.ScrollListview;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//搜索课程界面
@SuppressLint("InflateParams")
public class KechengSearchView {

	/**
	 * Root view; once set, later initView calls return it without inflating or wiring again.
	 */
	View v;
	LayoutInflater inflater;
	Context context;
	AsyncImageLoader imgload;
	LinearLayout l_layout;
	// 加载动画
	RelativeLayout l_loading;
	ImageView iv_loading;
	Animation loading_anim;
	// list表格
	ScrollListview listview;
	KechengAdapter adapter;
	/**
	 * Rows shown by adapter: a page 0 response replaces them and later pages append, so their
	 * order is the server order across pages.
	 */
	List<JSONObject> list = new ArrayList<JSONObject>();
	/**
	 * Zero-based page sent with each query: load-more adds one, and every other query start sets
	 * it back to 0.
	 */
	int page = 0;
	//搜索参数
	String age = "-1";// 年龄
	String region_d = "-1";// 区域
	String type = "-1";// 一级分类
	String type_sub = "-1";// 二级分类
	String keyword = "-1";// 关键字

	// 可见项的起止位置
	int start_index;
	int end_index;

	// 右划动画
	Animation listin;
	Animation listout;

	LinearLayout l_shaixuan;

	// 分类
	Button btn_fenlei;
	ListView listview_fenlei1;
	/**
	 * Index in list_fenlei1 of the last chosen first-level row; the second-level "all" row uses it
	 * to restore the button label.
	 */
	int fenlei1_postion = 0;// 上次的一级分类坐标
	ListView listview_fenlei2;
	FenleiAdapter1 fenleiAdapter1;
	FenleiAdapter1 fenleiAdapter2;
	List<JSONObject> list_fenlei1 = new ArrayList<JSONObject>();
	List<JSONObject> list_fenlei2 = new ArrayList<JSONObject>();

	// 年龄
	Button btn_age;
	StringArrayAdapter ageAdapter;

	//区域
	Button btn_quyu;
	StringArrayAdapter quyuAdapter;

	// 好评度
	StringArrayAdapter haopingAdapter;

	// 收起
	Button btn_shouqi;

	// 筛选类型（0.分类，1.年龄，2.区域）
	int shaixuen_type = 0;

	// 无数据时
	LinearLayout l_nodata;
	ImageView iv_nodata;

	// 搜索
	LinearLayout l_closesearch;
	Button btn_clearsearch;

	LinearLayout l_search;
	ListView listview_history;
	EditText et_title;

	/**
	 * Stored through UserInfo oldest first; list_search holds the same entries newest first.
	 */
	JSONArray search_history;// 搜索历史记录
	// 搜索记录列表
	SearchAdapter searchAdapter;
	List<JSONObject> list_search = new ArrayList<JSONObject>();
	
	
	/**
	 * Only stores the context and helpers; initView must run before any other method, because
	 * those methods use the views it finds.
	 */
	public KechengSearchView(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		imgload = new AsyncImageLoader(context);
	}

	/**
	 * Inflates the search layout, nests the course list inside l_layout, attaches all listeners,
	 * loads the stored history, then starts the first course query and the category load.
	 */
	public View initView() {
		if (v == null) {

			// 侧滑入场动画
			listin = AnimationUtils.loadAnimation(context, R.anim.translate_in);
			listout = AnimationUtils
					.loadAnimation(context, R.anim.translate_out);

			v = inflater.inflate(R.layout.activity_kecheng_search, null);
			l_layout = (LinearLayout) v.findViewById(R.id.l_layout);

			View kecheng = inflater.inflate(R.layout.v_kecheng_info, null);
			l_layout.addView(kecheng);
			l_loading = (RelativeLayout) kecheng.findViewById(R.id.l_loading);
			loading_anim = AnimationUtils.loadAnimation(context,
					R.anim.overloading);
			// The loading overlay stays up until the first KechengTask finishes and calls
			// overfinished.
			l_loading.setVisibility(View.VISIBLE);

			iv_loading = (ImageView) kecheng.findViewById(R.id.iv_loading);
			Animation rotate = AnimationUtils.loadAnimation(context,
					R.anim.roloading);
			iv_loading.startAnimation(rotate);

			listview = (ScrollListview) kecheng.findViewById(R.id.listview);
			// The adapter's isInit flag is set true while the list is dragged or flung and false
			// at rest, followed by a redraw.
			adapter = new KechengAdapter(context, list, listview);

			// 搜索框
			et_title = (EditText) v.findViewById(R.id.et_title);

			// 筛选
			l_shaixuan = (LinearLayout) v.findViewById(R.id.l_shaixuan);

			// 分类
			listview_fenlei1 = (ListView) v.findViewById(R.id.listview_fenlei1);
			listview_fenlei2 = (ListView) v.findViewById(R.id.listview_fenlei2);
			listview_history = (ListView) v.findViewById(R.id.listview_history);
			l_search = (LinearLayout) v.findViewById(R.id.l_search);

			btn_fenlei = (Button) v.findViewById(R.id.btn_fenlei);
			btn_age = (Button) v.findViewById(R.id.btn_age);
			btn_quyu = (Button) v.findViewById(R.id.btn_quyu);
			btn_shouqi = (Button) v.findViewById(R.id.btn_shouqi);
			btn_clearsearch = (Button) v.findViewById(R.id.btn_clearsearch);
			l_closesearch = (LinearLayout) v.findViewById(R.id.l_closesearch);
			l_closesearch.setVisibility(View.INVISIBLE);

			fenleiAdapter1 = new FenleiAdapter1(context, list_fenlei1);
			fenleiAdapter2 = new FenleiAdapter1(context, list_fenlei2);

			l_nodata = (LinearLayout) v.findViewById(R.id.l_nodata);
			iv_nodata = (ImageView) v.findViewById(R.id.iv_nodata);

			ageAdapter = new StringArrayAdapter(context, context.getResources()
					.getStringArray(R.array.age2));

			haopingAdapter = new StringArrayAdapter(context, context.getResources()
					.getStringArray(R.array.haoping));

			quyuAdapter = new StringArrayAdapter(context, context.getResources()
					.getStringArray(R.array.quyu));

			// 一级分类的点击事情
			listview_fenlei1.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					try {
						// Row 0 is the "all" entry in every mode. In age and area modes the query
						// value is the row minus one: row 3 sends "2", and the label comes from
						// the same row of the string array.
						switch (shaixuen_type) {
						case 0:
							if (position == 0) {
								fenlei1_postion = 0;
								type = "-1";
								type_sub = "-1";
								shouqi();
								page = 0;
								btn_fenlei.setText("所有分类");
								new KechengTask().execute();
							} else {
								// Keeps the panel open and fetches this category's sub-list. The
								// row is passed as text and TypesubTask subtracts one, because
								// list_fenlei1 has an extra "all" row at 0; row 3 uses
								// type_child[2].
								fenlei1_postion = position;
								type = list_fenlei1.get(position)
										.getString("id");
								new TypesubTask().execute(type, position + "");
							}
							break;
						case 1:
							if (position == 0) {
								age = "-1";
								btn_age.setText("年龄");
								shouqi();
								page = 0;
								new KechengTask().execute();
							} else {
								age = (position - 1) + "";
								btn_age.setText(context.getResources()
										.getStringArray(R.array.age2)[position]);
								shouqi();
								page = 0;
								new KechengTask().execute();
							}
							break;
							case 2:
								if (position == 0) {
									region_d = "-1";
									btn_quyu.setText("区域");
									shouqi();
									page = 0;
									new KechengTask().execute();
								} else {
									region_d = (position - 1) + "";
									btn_quyu.setText(context
											.getResources()
											.getStringArray(R.array.quyu)[position]);
									shouqi();
									page = 0;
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
			// 二级分类点击事件
			listview_fenlei2.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Row 0 is the "全部分类" entry added by TypesubTask. It runs a query only when a
					// first-level type is chosen, clearing type_sub and labelling the button with
					// that first-level name.
					if (position == 0) {

						if (!type.equals("-1")) {
							try {
								btn_fenlei.setText(list_fenlei1.get(
										fenlei1_postion).getString("name"));
								shouqi();
								type_sub = "-1";
								page = 0;
								new KechengTask().execute();
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					} else {
						try {
							type_sub = list_fenlei2.get(position).getString(
									"id");
							btn_fenlei.setText(list_fenlei2.get(position)
									.getString("name"));
							page = 0;
							shouqi();
							new KechengTask().execute();
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				}
			});

			listview.setAdapter(adapter);
			// Load-more raises page so the next KechengTask appends; refresh below sets it to 0 so
			// the result replaces the list.
			listview.setOnLoadMoreListener(new OnLoadMoreListener() {

				@Override
				public void onLoadMore() {

					page++;
					adapter.isInit = false;
					ToastUtils.ShowInfoMessage("more");
					new KechengTask().execute();

				}
			});
			listview.setOnRefreshListener(new OnRefreshListener() {

				@Override
				public void onRefresh() {

					page = 0;
					adapter.isInit = false;
					ToastUtils.ShowInfoMessage("refresh");
					new KechengTask().execute();

				}
			});
			listview.setOnScrollListener(new OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {

					// Passes the scroll events on to the ScrollListview's own handlers before
					// updating the adapter flag.
					listview.onScrollStateChanged(view, scrollState);

					switch (scrollState) {
					case OnScrollListener.SCROLL_STATE_FLING:// 最大滚动＼手指屏幕上滑
						adapter.isInit = true;
						break;
					case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						adapter.isInit = true;
						break;
					case OnScrollListener.SCROLL_STATE_IDLE:// 手指离开屏幕时，刷新当前页面内容
						adapter.isInit = false;
						adapter.notifyDataSetChanged();
						break;
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {

					listview.onScroll(view, firstVisibleItem, visibleItemCount,
							totalItemCount);

					start_index = firstVisibleItem;
					end_index = firstVisibleItem + visibleItemCount;
				}

			});
			listview.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					Intent intent = new Intent(context, ProductActivity.class);
					try {
						ToastUtils.ShowInfoMessage(position + "");
						// The clicked row is offset by one from its index in list, so position - 1
						// picks the item whose pid and id go to ProductActivity.
						intent.putExtra("id", list.get(position - 1)
								.getString("pid"));
						intent.putExtra("cid", list.get(position - 1)
								.getString("id"));
						context.startActivity(intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			});

			btn_fenlei.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					fenlei();
				}
			});
			btn_age.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					age();
				}
			});
			btn_quyu.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					quyu();
				}
			});

			btn_shouqi.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					shouqi();
				}
			});

			// 关闭搜索界面的事件和清空历史数据
			l_closesearch.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					closesearch();

				}
			});
			btn_clearsearch.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Clears the list on screen and the stored history together, saving an empty
					// array so both stay in step.
					list_search.clear();
					searchAdapter.notifyDataSetChanged();
					search_history = new JSONArray();
					UserInfo.saveSearch(context, search_history);
				}
			});

			et_title.setOnEditorActionListener(new OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_SEARCH) {

						// Empty text is ignored. The duplicate test searches the whole history's
						// JSON text, so a term contained in a saved one (for example "ab" after
						// "abc") is not stored again.
						if (!et_title.getText().toString().equals("")) {
							// 已有的记录不重复保存
							if (!search_history.toString().contains(
									et_title.getText().toString())) {
								JSONObject jobj = new JSONObject();
								try {
									jobj.put("name", et_title.getText()
											.toString());
									// The new entry goes to the front of list_search but to the
									// end of search_history, which matches the orders both are
									// loaded in.
									list_search.add(0, jobj);
									searchAdapter.notifyDataSetChanged();

									search_history.put(jobj);
									UserInfo.saveSearch(context,
											search_history);

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							// Hides the history panel, then queries from page 0 with the box text
							// as keyword, even when the term was already stored.
							closesearch();
							keyword = et_title.getText().toString();
							page = 0;
							new KechengTask().execute();
						}

					}
					// Returning false leaves the editor's default action handling in place.
					return false;
				}
			});
			// 点击输入框时显示搜索历史和关闭按钮
			et_title.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Touching the box slides in the history panel only if it is hidden, closes
					// the filter panel, and shows the cursor and the close button.
					if (l_search.getVisibility() == View.GONE) {
						l_search.setVisibility(View.VISIBLE);
						l_search.startAnimation(listin);
					}
					shouqi();
					et_title.setCursorVisible(true);
					l_closesearch.setVisibility(View.VISIBLE);
					return false;
				}
			});

			// A missing stored history becomes an empty array that is saved at once, so the later
			// put and toString calls always have an array.
			search_history = UserInfo.readSearch(context);
			if (search_history == null) {
				search_history = new JSONArray();
				UserInfo.saveSearch(context, search_history);
			}

			searchAdapter = new SearchAdapter(context, list_search);
			listview_history.setAdapter(searchAdapter);
			// 最新的记录显示在最前
			for (int i = 0; i < search_history.length(); i++) {
				try {
					list_search.add(0, search_history.getJSONObject(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			searchAdapter.notifyDataSetChanged();

			listview_history.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					try {
						CommonUtils.hideKeypad(context);
						closesearch();
						keyword = list_search.get(position).getString("name");
						et_title.setText(keyword);
						page = 0;
						new KechengTask().execute();
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			});

			// Fills the box with the current keyword before the first query, which uses all the
			// default filter values.
			et_title.setText(keyword);

			new KechengTask().execute();
			new TypeTask().execute();

			et_title.setCursorVisible(false);
		}
		return v;
	}

	// 加载完页面后隐藏loading页面
	public void overfinished() {
		// Plays the fade animation, then removes the overlay after 200 ms so the animation can run
		// first.
		l_loading.startAnimation(loading_anim);
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				l_loading.setVisibility(View.GONE);
			}
		}, 200);
	}

	// 分类动画
	public void fenlei() {

		// Any of the three filter buttons closes an open panel instead of switching mode; only a
		// closed panel opens in category mode.
		if (l_shaixuan.getVisibility() == View.VISIBLE) {
			shouqi();
		} else {
			shaixuen_type = 0;
			l_shaixuan.setVisibility(View.VISIBLE);
			l_shaixuan.startAnimation(listin);

			listview_fenlei1.setVisibility(View.VISIBLE);
			listview_fenlei2.setVisibility(View.VISIBLE);
			// Category mode shows both lists with no dividers; age and area modes show one list
			// with 1-pixel dividers.
			listview_fenlei1.setDividerHeight(0);
			listview_fenlei2.setDividerHeight(0);
			listview_fenlei1.setAdapter(fenleiAdapter1);
			listview_fenlei2.setAdapter(fenleiAdapter2);

			closesearch();

		}

	}

	// 年龄动画
	public void age() {

		if (l_shaixuan.getVisibility() == View.VISIBLE) {
			shouqi();
		} else {
			shaixuen_type = 1;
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

	// 区域动画
	public void quyu() {
		
		if (l_shaixuan.getVisibility() == View.VISIBLE) {
			shouqi();
		} else {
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

	// 收起动画
	public void shouqi() {
		// Does nothing when the panel is already GONE. The 150 ms delay lets listout play before
		// the panel is hidden.
		if (l_shaixuan.getVisibility() != View.GONE) {
			l_shaixuan.startAnimation(listout);
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					l_shaixuan.setVisibility(View.GONE);
				}
			}, 150);
		}
	}

	// 搜索关闭事件
	public void closesearch() {

		// Acts only while the history panel is visible: it hides the keypad, cursor, close button
		// and panel.
		if (l_search.getVisibility() == View.VISIBLE) {
			CommonUtils.hideKeypad(context);
			et_title.setCursorVisible(false);
			l_closesearch.setVisibility(View.INVISIBLE);
			l_search.setVisibility(View.GONE);
		}

	}

	// 查询子类
	String[] type_child;

	class TypesubTask extends AsyncTask<String, Object, String> {

		int position;// 点击分类的结果
		String pid;// 父id

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				// Turns the clicked list_fenlei1 row into a cache index by removing the "all"
				// row's offset.
				position = Integer.parseInt(params[1]) - 1;
				pid = params[0];
				// An empty slot means a network fetch; a filled slot reuses the cached text
				// without a request.
				if (type_child[position].equals("")) {
					result = HttpRequest.sendGetFormMessage(Url.class_type_sub
							+ "?pid=" + pid, "utf-8");
				} else {
					result = type_child[position];
				}

			} catch (SocketTimeoutException e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					JSONArray jarray = new JSONArray(result);
					// The response is cached only after it parses as a JSON array.
					type_child[position] = result;
					list_fenlei2.clear();

					// Adds the synthetic "all" row at index 0, which the second-level click
					// handler treats as "first-level only".
					JSONObject jobj = new JSONObject();
					jobj.put("id", "-1");
					jobj.put("name", "全部分类");
					jobj.put("total_count", 0);
					jobj.put("sort", 0);
					jobj.put("pid", pid);
					list_fenlei2.add(jobj);
					for (int i = 0; i < jarray.length(); i++) {
						list_fenlei2.add(jarray.getJSONObject(i));
					}
					fenleiAdapter2.notifyDataSetChanged();

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}

	}

	// 查询分类
	class TypeTask extends AsyncTask<String, Object, String> {

		@Override
		protected String doInBackground(String... params) {
			// Reads the in-memory Common.type_list instead of calling the network, returning it as
			// text for parsing on the UI thread.
			return Common.type_list.toString();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					JSONArray jarray = new JSONArray(result);

					// Row 0 is the "all" entry, and type_child gets one empty slot for each real
					// category, matching the row-minus-one index.
					JSONObject jobj = new JSONObject();
					jobj.put("id", "-1");
					jobj.put("name", "全部分类");
					jobj.put("total_count", 0);
					list_fenlei1.add(jobj);
					type_child = new String[jarray.length()];
					for (int i = 0; i < jarray.length(); i++) {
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

	// 查询课程
	class KechengTask extends AsyncTask<String, Object, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows the list's refresh indicator only when rows already exist; the first load
			// relies on the loading overlay.
			if (list.size() != 0) {
				listview.onRefreshStart();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				result = HttpRequest.sendPostFormMessage(
						JsonUtils.KechengJson(page, keyword, region_d, age,
								type, type_sub), Url.product_condition, "utf-8");
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Both the refresh and load-more indicators are stopped whichever one started the
			// task, and the loading overlay is hidden on every completion.
			listview.onRefreshComplete();
			listview.onLoadMoreComplete();
			overfinished();
			if (result != null) {

				// Only page 0 clears the list, so a reset query replaces the results and a
				// load-more appends.
				if (page == 0) {
					list.clear();
				}

				try {
					// Shows the raw response text as a toast before parsing.
					ToastUtils.ShowInfoMessage(result);
					JSONArray jarray = new JSONArray(result);

					for (int i = 0; i < jarray.length(); i++) {
						list.add(jarray.getJSONObject(i));
					}

					adapter.notifyDataSetChanged();

					// 无数据显示
					if(list.size()==0){
						l_nodata.setVisibility(View.VISIBLE);
						AnimationDrawable animloading = (AnimationDrawable) context
								.getResources().getDrawable(R.drawable.nodataanim);
						iv_nodata.setBackgroundDrawable(animloading);
						animloading.start();
					}else{
						l_nodata.setVisibility(View.GONE);
					}

				} catch (JSONException e) {
					// Rows added before the parse error stay and are redrawn. For page 0 the list
					// was already cleared, so a bad response leaves only those rows.
					e.printStackTrace();
					adapter.notifyDataSetChanged();
				}
			}
		}

	}

}
