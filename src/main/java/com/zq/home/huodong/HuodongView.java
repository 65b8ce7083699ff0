/*
 * Builds and drives a list screen of activity entries fetched from Url.ch_activity, with three
 * filter pickers and a search box backed by a saved history. initView inflates the layout once,
 * wires every listener and starts the first HuodongTask. Each filter pick, pull-to-refresh or
 * load-more changes the shared fields page, type, age and region_d, then runs a new HuodongTask,
 * which posts them and fills the shared list that HuodongAdapter displays. fenlei, age and quyu
 * share one dropdown list and record which picker is open in shaixuen_type, which the dropdown's
 * click handler reads to decide which filter to set. Search keywords are kept twice: in
 * search_history, persisted through UserInfo, and in list_search, shown newest first.
 */
package com.zq.home.huodong;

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
import com.zq.home.search.SearchHuodongResultActivity;
import com.zq.home.xuexiao.StringArrayAdapter;
import com.zq.huodong.HuodongXiangxiActivity;
import com.zq.kplan.R;
import com.zq.task.AsyncImageLoader;
import com.zq.task.HttpRequest;
import com.zq.user.UserInfo;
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

public class HuodongView {
	View v;
	Context context;
	ScrollListview listView;
	LinearLayout l_layout;
	LinearLayout l_shaixuan;
	ListView listview_fenlei1, listview_history;
	public LinearLayout l_search;
	Button btn_fenlei, btn_age, btn_quyu, btn_shouqi, btn_clearsearch;
	LinearLayout l_closesearch;
	Animation listin, listout;
	StringArrayAdapter fenleiAdapter1;
	StringArrayAdapter quyuAdapter;
	StringArrayAdapter ageAdapter;
	StringArrayAdapter haopingAdapter;

	LayoutInflater inflater;
	public HuodongAdapter adapter;
	RelativeLayout l_loading;
	ImageView iv_loading;
	Animation loading_anim;

	EditText et_title;

	/**
	 * First visible row and one past the last visible row, refreshed on every scroll callback; for
	 * example, 3 rows visible from row 5 gives 5 and 8.
	 */
	int start_index;
	int end_index;
	/**
	 * Zero-based page sent to the server; a reply for page 0 replaces list, while higher pages
	 * append to it.
	 */
	int page = 0;
	/**
	 * Filter values sent with each request, where "-1" means no filter; name is sent with every
	 * request but never changed in this class.
	 */
	String name = "-1", type = "-1", age = "-1", region_d = "-1";
	/**
	 * Backing data shared with HuodongAdapter, which receives this same reference; it is mutated
	 * in onPostExecute on the UI thread and followed by notifyDataSetChanged.
	 */
	List<JSONObject> list = new ArrayList<JSONObject>();

	/**
	 * Records which picker owns the shared dropdown (0 for type, 1 for age, 2 for region); fenlei,
	 * age or quyu sets it before the dropdown is shown.
	 */
	int shaixuen_type = 0;
	ImageView iv_nodata;
	LinearLayout l_nodata;
	String[] type_child;
	SearchAdapter searchAdapter;
	/**
	 * Rows of the history list, newest first, each a JSONObject with a name key; holds the same
	 * entries as search_history in reverse order.
	 */
	List<JSONObject> list_search = new ArrayList<JSONObject>();
	/**
	 * Persisted keywords, oldest first, since new entries are appended with put.
	 */
	JSONArray search_history;
	AsyncImageLoader imgload;
	LinearLayout l_f;

	public HuodongView(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		imgload = new AsyncImageLoader(context);
	}

	/**
	 * Builds the view tree only on the first call; later calls return the cached v without
	 * rewiring listeners or reloading. The first call also shows the loading overlay and starts
	 * the first request.
	 */
	public View initView() {
		if (v == null) {
			listin = AnimationUtils.loadAnimation(context, R.anim.translate_in);
			listout = AnimationUtils
					.loadAnimation(context, R.anim.translate_out);
			v = inflater.inflate(R.layout.activity_huodong, null);
			l_layout = (LinearLayout) v.findViewById(R.id.l_layout);
			View huodong = inflater.inflate(R.layout.v_huodong, null);
			l_layout.addView(huodong);
			l_loading = (RelativeLayout) huodong
					.findViewById(R.id.l_loading);
			loading_anim = AnimationUtils.loadAnimation(context,
					R.anim.overloading);
			l_loading.setVisibility(View.VISIBLE);
			iv_loading = (ImageView) huodong.findViewById(R.id.iv_loading);
			Animation rotate = AnimationUtils.loadAnimation(context,
					R.anim.roloading);

			iv_loading.startAnimation(rotate);
			listView = (ScrollListview) huodong.findViewById(R.id.listview);
			// The adapter holds the same list object, so the add and clear calls made later in
			// HuodongTask show up after notifyDataSetChanged.
			adapter = new HuodongAdapter(context, list, listView);
			et_title = (EditText) v.findViewById(R.id.et_title);
			l_shaixuan = (LinearLayout) v.findViewById(R.id.l_shaixuan);
			listview_fenlei1 = (ListView) v.findViewById(R.id.listview_fenlei1);
			listview_history = (ListView) v.findViewById(R.id.listview_history);
			l_search = (LinearLayout) v.findViewById(R.id.l_search);
			btn_fenlei = (Button) v.findViewById(R.id.btn_fenlei);
			btn_age = (Button) v.findViewById(R.id.btn_age);
			btn_quyu = (Button) v.findViewById(R.id.btn_quyu);
			btn_shouqi = (Button) v.findViewById(R.id.btn_shouqi);
			btn_clearsearch = (Button) v.findViewById(R.id.btn_clearsearch);
			l_closesearch = (LinearLayout) v.findViewById(R.id.l_closesearch);
			l_closesearch.setVisibility(View.INVISIBLE);
			l_nodata = (LinearLayout) v.findViewById(R.id.l_nodata);
			iv_nodata = (ImageView) v.findViewById(R.id.iv_nodata);

			l_f = (LinearLayout) v.findViewById(R.id.l_f);
			l_f.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					l_f.setVisibility(View.GONE);
					UserInfo.savef4(context, true);
				}
			});
			// The flag stored through UserInfo decides whether l_f starts hidden; clicking it or
			// calling setjiaocheng stores true, so it stays hidden on later builds.
			if (UserInfo.readf4(context)) {
				l_f.setVisibility(View.GONE);
			} else {
				l_f.setVisibility(View.VISIBLE);
			}

			fenleiAdapter1 = new StringArrayAdapter(context,
					context.getResources().getStringArray(R.array.huodong_type2));
			ageAdapter = new StringArrayAdapter(context, context.getResources()
					.getStringArray(R.array.age2));
			haopingAdapter = new StringArrayAdapter(context, context.getResources()
					.getStringArray(R.array.haoping));

			quyuAdapter = new StringArrayAdapter(context, context.getResources()
					.getStringArray(R.array.quyu));
			listview_fenlei1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Dispatches on the picker that opened the dropdown. Every branch folds the
					// dropdown, resets page to 0 so the reply replaces list, and starts a new
					// request.
					switch (shaixuen_type) {
					case 0:
						if (position == 0) {
							type = "-1";
							shouqi();
							page = 0;
							btn_fenlei.setText("所有分类");
							listView.scrollTo(0, 0);
							new HuodongTask().execute();
						} else {
							// Type codes equal the row index, so row 3 sends "3"; row 0 is the
							// clear-filter entry.
							type = position + "";
							btn_fenlei.setText(context.getResources()
									.getStringArray(R.array.huodong_type2)[position]);
							shouqi();
							page = 0;
							adapter.notifyDataSetChanged();
							listView.setSelection(0);
							new HuodongTask().execute();
						}
						break;
					case 1:
						if (position == 0) {
							age = "-1";
							btn_age.setText("年龄");
							shouqi();
							page = 0;
							adapter.notifyDataSetChanged();
							listView.setSelection(0);
							new HuodongTask().execute();
						} else {
							// Age codes are shifted down by one from the row, e.g. row 2 sends "1";
							// row 0 clears the filter to "-1".
							age = (position - 1) + "";
							btn_age.setText(context.getResources()
									.getStringArray(R.array.age2)[position]);
							shouqi();
							page = 0;
							adapter.notifyDataSetChanged();
							listView.setSelection(0);
							new HuodongTask().execute();
						}
						break;
					case 2:
						if (position == 0) {
							region_d = "-1";
							btn_quyu.setText("区域");
							shouqi();
							page = 0;
							adapter.notifyDataSetChanged();
							listView.setSelection(0);
							new HuodongTask().execute();
						} else {
							// Uses the same shift as age: row 1 sends "0" and row 4 sends "3".
							region_d = (position - 1) + "";
							btn_quyu.setText(context.getResources()
									.getStringArray(R.array.quyu)[position]);
							shouqi();
							page = 0;
							adapter.notifyDataSetChanged();
							listView.setSelection(0);
							new HuodongTask().execute();
						}
						break;
					}

				}
			});

			listView.setAdapter(adapter);

			// Load more advances page so the reply is appended; refresh resets page to 0 so the
			// reply replaces list.
			listView.setOnLoadMoreListener(new PullBothListview.OnLoadMoreListener() {

				@Override
				public void onLoadMore() {
					page++;
					adapter.isInit = false;
					ToastUtils.ShowInfoMessage("more");
					new HuodongTask().execute();
				}
			});

			listView.setOnRefreshListener(new PullRefreshListview.OnRefreshListener() {

				@Override
				public void onRefresh() {
					page = 0;
					adapter.isInit = false;
					ToastUtils.ShowInfoMessage("refresh");
					new HuodongTask().execute();
				}

			});
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					// Forwards each state change to listView's own handler before updating the
					// adapter flag.
					listView.onScrollStateChanged(view, scrollState);

					// isfling is true while the finger drags or the list flings, and false once it
					// is idle. At idle the adapter is redrawn, so the visible rows are bound with
					// the flag cleared.
					switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
						adapter.isfling = true;
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						adapter.isfling = true;
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						adapter.isfling = false;
						adapter.notifyDataSetChanged();
						break;
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {

					listView.onScroll(view, firstVisibleItem, visibleItemCount,
							totalItemCount);

					start_index = firstVisibleItem;
					end_index = firstVisibleItem + visibleItemCount;
				}
			});

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(context,
							HuodongXiangxiActivity.class);
					try {
						// The click position is reduced by one before indexing list, so position 1
						// opens list.get(0). The id and cid of that entry are passed to
						// HuodongXiangxiActivity.
						intent.putExtra("id",
								list.get(position - 1).getString("id"));
						intent.putExtra("cid", list.get(position - 1)
								.getString("cid"));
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
					// Clears both copies of the history: the rows on screen and the persisted
					// array, which is replaced by an empty one.
					list_search.clear();
					searchAdapter.notifyDataSetChanged();
					search_history = new JSONArray();
					UserInfo.saveSearch(context, search_history);
				}
			});

			et_title.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					switch (actionId) {
					case EditorInfo.IME_ACTION_SEARCH:
						// An empty query only hides the keyboard. Otherwise the search panel is
						// closed and the keyword is opened in SearchHuodongResultActivity.
						if (et_title.getText().toString().equals("")) {
							CommonUtils.hideKeypad(context);
						} else {
							CommonUtils.hideKeypad(context);
							closesearch();
							Intent intent = new Intent(context,
									SearchHuodongResultActivity.class);
							intent.putExtra("keyword", et_title.getText()
									.toString());
							context.startActivity(intent);

							// The keyword is stored only if it does not already occur as text in
							// the serialized array. This is a substring test, so after "abc" is
							// saved, a search for "ab" is not stored. New entries go to the top of
							// list_search and the end of search_history, keeping the two in
							// reverse order.
							if (!search_history.toString().contains(
									et_title.getText().toString())) {
								JSONObject jobj = new JSONObject();
								try {
									jobj.put("name", et_title.getText()
											.toString());
									list_search.add(0, jobj);
									searchAdapter.notifyDataSetChanged();
									search_history.put(jobj);
									UserInfo.saveSearch(context,
											search_history);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								et_title.setText("");
							}
						}
						break;
					}
					// Returning false leaves the editor's default handling of the action in place.
					return false;
				}
			});

			et_title.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Touching the box opens the history panel with the slide-in animation, shows
					// the close control and folds any open filter dropdown. Returning false lets
					// the touch still reach the EditText.
					if (l_search.getVisibility() == View.GONE) {
						l_search.setVisibility(View.VISIBLE);
						l_search.startAnimation(listin);
					}
					et_title.setCursorVisible(true);
					l_closesearch.setVisibility(View.VISIBLE);
					shouqi();
					return false;
				}
			});

			// A missing stored history is replaced with an empty array and saved, so
			// search_history is non-null for the handlers above.
			search_history = UserInfo.readSearch(context);
			if (search_history == null) {
				search_history = new JSONArray();
				UserInfo.saveSearch(context, search_history);
			}
			searchAdapter = new SearchAdapter(context, list_search);
			listview_history.setAdapter(searchAdapter);
			// Each stored entry is inserted at index 0, reversing the oldest-first array so the
			// newest keyword shows first; for example, [a, b, c] gives rows c, b, a. An entry that
			// is not an object is skipped.
			for (int i = 0; i < search_history.length(); i++) {
				try {
					list_search.add(0, search_history.getJSONObject(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			searchAdapter.notifyDataSetChanged();

			listview_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					CommonUtils.hideKeypad(context);
					closesearch();
					Intent intent = new Intent(context,
							SearchHuodongResultActivity.class);
					try {
						// list_search is indexed directly by position, with no offset, unlike the
						// main list.
						intent.putExtra("keyword", list_search.get(position)
								.getString("name"));
						context.startActivity(intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});

			// The cursor stays hidden until the box is touched.
			et_title.setCursorVisible(false);
			// First load, with page 0 and all filters at "-1".
			new HuodongTask().execute();
		}
		return v;
	}

	public void setjiaocheng() {
		l_f.setVisibility(View.GONE);
		UserInfo.savef4(context, true);
	}

	/**
	 * Hides the loading overlay: it starts the exit animation and sets the overlay GONE 200 ms
	 * later. It does nothing if the overlay is already gone.
	 */
	public void overfinished() {
		if (l_loading.getVisibility() != View.GONE) {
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
	 * Toggles the dropdown. If it is open, it is folded; otherwise the type entries are loaded,
	 * shaixuen_type is set to 0, the dropdown slides in and the search panel closes. age and quyu
	 * follow the same steps with their own adapter and code.
	 */
	public void fenlei() {
		if (l_shaixuan.getVisibility() == View.VISIBLE) {
			shouqi();
		} else {
			shaixuen_type = 0;
			l_shaixuan.setVisibility(View.VISIBLE);
			l_shaixuan.startAnimation(listin);
			listview_fenlei1.setVisibility(View.VISIBLE);
			listview_fenlei1.setDividerHeight(1);
			listview_fenlei1.setAdapter(fenleiAdapter1);
			closesearch();
		}
	}

	public void age() {
		if (l_shaixuan.getVisibility() == View.VISIBLE) {
			shouqi();
		} else {
			shaixuen_type = 1;
			l_shaixuan.setVisibility(View.VISIBLE);
			l_shaixuan.startAnimation(listin);
			listview_fenlei1.setVisibility(View.VISIBLE);
			listview_fenlei1.setDividerHeight(1);
			listview_fenlei1.setAdapter(ageAdapter);
			closesearch();
		}
	}

	public void quyu() {
		if (l_shaixuan.getVisibility() == View.VISIBLE) {
			shouqi();
		} else {
			shaixuen_type = 2;
			l_shaixuan.setVisibility(View.VISIBLE);
			l_shaixuan.startAnimation(listin);
			listview_fenlei1.setVisibility(View.VISIBLE);
			listview_fenlei1.setDividerHeight(1);
			listview_fenlei1.setAdapter(quyuAdapter);
			closesearch();
		}
	}

	/**
	 * Folds the dropdown with the slide-out animation and sets it GONE after 150 ms so the
	 * animation can play. A second call within that window restarts the animation and posts
	 * another hide.
	 */
	public void shouqi() {
		if (l_shaixuan.getVisibility() != View.GONE) {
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
	 * Acts only while the search panel is visible: it hides the keyboard and cursor, hides the
	 * close control and removes the panel.
	 */
	public void closesearch() {
		if (l_search.getVisibility() == View.VISIBLE) {
			CommonUtils.hideKeypad(context);
			et_title.setCursorVisible(false);
			l_closesearch.setVisibility(View.INVISIBLE);
			l_search.setVisibility(View.GONE);
		}

	}

	/**
	 * Each execute sends one request. It reads page and the filter fields when doInBackground
	 * runs, not when the task is created.
	 */
	class HuodongTask extends AsyncTask<String, Object, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// With an empty list, the full-screen loading overlay covers the load, so the
			// pull-refresh header is started only when rows are already shown.
			if (list.size() != 0)
				listView.onRefreshStart();
		}

		@Override
		protected String doInBackground(String... params) {
			try {

				String message = null;
				// Logged-in users send their id; otherwise "-1" is sent in its place.
				if (UserInfo.userinfo != null) {
					message = HttpRequest.sendPostFormMessage(
							JsonUtils.HuodongJson(page,
									UserInfo.userinfo.getString("id"), name,
									region_d, age, type), Url.ch_activity,
							"utf-8");
				} else {
					message = HttpRequest.sendPostFormMessage(
							JsonUtils.HuodongJson(page, "-1", name, region_d,
									age, type), Url.ch_activity, "utf-8");
				}
				return message;
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A timeout or a missing id yields null, which onPostExecute treats as no update.
			return null;
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			// Both list indicators and the overlay are ended before parsing, so they stop even
			// when the request failed.
			listView.onRefreshComplete();
			listView.onLoadMoreComplete();
			overfinished();
			if (response != null) {
				try {
					// Page 0 replaces the rows and later pages append; for example, after page 0
					// gave 10 rows, page 1 returning 10 more leaves 20.
					if (page == 0) {
						list.clear();
					}
					ToastUtils.ShowInfoMessage(response);
					JSONArray result = new JSONArray(response);
					for (int i = 0; i < result.length(); i++) {
						list.add(result.getJSONObject(i));
					}
					adapter.notifyDataSetChanged();
					// When list is still empty after parsing, the animated no-data view is shown;
					// any rows hide it again.
					if (list.size() == 0) {
						l_nodata.setVisibility(View.VISIBLE);
						AnimationDrawable animloading = (AnimationDrawable) context
								.getResources().getDrawable(
										R.drawable.nodataanim);
						iv_nodata.setBackgroundDrawable(animloading);
						animloading.start();
					} else {
						l_nodata.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
