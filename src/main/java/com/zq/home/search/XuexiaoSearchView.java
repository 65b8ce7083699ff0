/*
 * Builds a searchable, filterable result screen and keeps it in step with the server. initView
 * inflates the layout once, wires every listener, loads the saved search history, and starts both
 * the first result query and the category load. One filter panel (l_shaixuan) serves three modes
 * chosen by shaixuen_type. Its list clicks write a query field, reset page to 0 and start
 * JigouTask. JigouTask posts the shared query fields (page, uid, keyword, region_d, age, type,
 * type_sub, x, y) and either replaces or extends list. The search box opens a history panel, and
 * its search action or a tapped history entry sets keyword.
 */
package com.zq.home.search;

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

import com.zq.home.xuexiao.FenleiAdapter1;
import com.zq.home.xuexiao.StringArrayAdapter;
import com.zq.home.xuexiao.XuexiaoAdapter;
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

public class XuexiaoSearchView {
	/**
	 * listin is played whenever a panel is shown; listout is played on the filter panel just
	 * before shouqi hides it.
	 */
	Animation listin, listout;
	LayoutInflater inflater;
	ScrollListview listview;
	boolean fenleiisshow = false;
	/**
	 * Result rows shown by adapter: a page-0 answer replaces them and later pages are appended.
	 */
	List<JSONObject> list = new ArrayList<JSONObject>();
	AsyncImageLoader imgload;
	/**
	 * Zero-based page sent with each query: it is reset to 0 by any filter change, refresh or new
	 * keyword, and raised by load-more.
	 */
	int page = 0;
	XuexiaoAdapter adapter;
	/**
	 * Every query field starts as "-1", and choosing the first row of a filter list writes "-1"
	 * back, so that value means no filter.
	 */
	String uid = "-1";
	String age = "-1";
	String region_d = "-1";
	String type = "-1";
	String type_sub = "-1";
	String keyword = "-1";
	/**
	 * Set only by region row 1, from LocationUtils; every region click first resets both to "-1".
	 */
	String x = "-1", y = "-1";
	/**
	 * Index in list_fenlei1 of the last chosen top-level category, kept so the second list's first
	 * row can restore the button text to that category's name.
	 */
	int fenlei1_postion = 0;
	/**
	 * Index 0 of each category list is a local "all" row added by TypeTask or TypesubTask, so
	 * server entries start at index 1.
	 */
	List<JSONObject> list_fenlei1 = new ArrayList<JSONObject>();
	List<JSONObject> list_fenlei2 = new ArrayList<JSONObject>();
	ListView listview_fenlei1, listview_fenlei2, listview_history;
	Button btn_fenlei, btn_age, btn_quyu, btn_shouqi, btn_clearsearch;
	FenleiAdapter1 fenleiAdapter1;
	FenleiAdapter1 fenleiAdapter2;
	/**
	 * Visible row range from the last scroll event; end_index is exclusive, e.g. first 4 with 6
	 * visible gives 4..10.
	 */
	int start_index, end_index;
	int shaixuen_type = 0;// 0 类型 1 年龄 2 区域
	EditText et_title;
	Context context;
	View v;
	LinearLayout l_shaixuan, l_layout, l_nodata;
	StringArrayAdapter quyuAdapter;
	StringArrayAdapter ageAdapter;
	StringArrayAdapter haopingAdapter;
	SearchAdapter searchAdapter;
	View xuexiaoView;
	RelativeLayout l_loading;
	Animation loading_anim;
	LinearLayout l_closesearch,l_search;
	JSONArray search_history;
	List<JSONObject> list_search = new ArrayList<JSONObject>();
	ImageView iv_loading,iv_nodata;

	public XuexiaoSearchView(Context context) {

		this.context = context;
		inflater = LayoutInflater.from(context);
		imgload = new AsyncImageLoader(context);
	}
	/**
	 * One cached sub-category JSON string per server category, at list_fenlei1 position minus 1;
	 * "" means not fetched yet. TypeTask creates it.
	 */
	String[] type_child;

	/**
	 * Builds the view only on the first call; later calls return the same v with all state kept.
	 */
	public View initView() {
		if (v == null) {
			v = inflater.inflate(R.layout.activity_xuexiao_search, null);
			// uid stays "-1" when no user is stored or the id cannot be read.
			if (UserInfo.userinfo != null) {
				try {
					uid = UserInfo.userinfo.getString("id");
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}

			listin = AnimationUtils.loadAnimation(context, R.anim.translate_in);
			listout = AnimationUtils.loadAnimation(context,
					R.anim.translate_out);
			xuexiaoView = inflater.inflate(R.layout.v_xuexiao_info, null);
			l_loading = (RelativeLayout) xuexiaoView
					.findViewById(R.id.l_loading);
			loading_anim = AnimationUtils.loadAnimation(context,
					R.anim.overloading);
			// The loading overlay stays up until the first JigouTask answer calls overfinished.
			l_loading.setVisibility(View.VISIBLE);
			iv_loading = (ImageView) xuexiaoView.findViewById(R.id.iv_loading);
			Animation rotate = AnimationUtils
					.loadAnimation(context, R.anim.roloading);
			iv_loading.startAnimation(rotate);

			l_layout = (LinearLayout) v.findViewById(R.id.l_layout);
			l_layout.addView(xuexiaoView);
			et_title = (EditText) v.findViewById(R.id.et_title);
			listview = (ScrollListview) xuexiaoView.findViewById(R.id.listview);
			l_shaixuan = (LinearLayout) v.findViewById(R.id.l_shaixuan);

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
			adapter = new XuexiaoAdapter(context, list, listview);

			fenleiAdapter1 = new FenleiAdapter1(context, list_fenlei1);
			fenleiAdapter2 = new FenleiAdapter1(context, list_fenlei2);
			l_nodata = (LinearLayout) v.findViewById(R.id.l_nodata);
			iv_nodata = (ImageView) v.findViewById(R.id.iv_nodata);
			
			ageAdapter = new StringArrayAdapter(context, context.getResources()
					.getStringArray(R.array.age2));
			haopingAdapter = new StringArrayAdapter(context, context.getResources()
					.getStringArray(R.array.haoping));
			quyuAdapter = new StringArrayAdapter(context, context.getResources()
					.getStringArray(R.array.quyu2));
			listview_fenlei1
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {

							try {
								// Age: row 0 clears the filter; row n sends n-1, e.g. row 3 sends
								// "2". The button label is taken from the age2 array at the same
								// row.
								switch (shaixuen_type) {
								case 1:
									if (position == 0) {
										age = "-1";
										btn_age.setText("年龄");
									} else {
										age = (position - 1) + "";
										btn_age.setText(context.getResources()
												.getStringArray(R.array.age2)[position]);
									}
									shouqi();
									page = 0;
									new JigouTask().execute();
									break;
								// A category row does not query yet: it loads that category's
								// sub-list via TypesubTask and leaves the panel open for a choice
								// in the second list. Row 0 clears both type and type_sub.
								case 0:
									if (position == 0) {
										fenlei1_postion = 0;
										type = "-1";
										type_sub = "-1";
										shouqi();
										page = 0;
										btn_fenlei.setText("所有分类");
										new JigouTask().execute();
									} else {
										fenlei1_postion = position;
										type = list_fenlei1.get(position)
												.getString("id");
										new TypesubTask().execute(type,
												position + "");
									}
									break;
								// Region: row 0 clears everything, row 1 searches by current
								// location with region_d cleared, and rows from 2 send position-2,
								// e.g. row 5 sends "3".
								case 2:
									x = "-1";
									y = "-1";
									if (position == 0) {
										region_d = "-1";
										btn_quyu.setText("区域");
										shouqi();
										page = 0;
										new JigouTask().execute();
									} else if (position == 1) {
										region_d = "-1";
										x = LocationUtils.latitude + "";
										y = LocationUtils.longitude + "";
										btn_quyu.setText(context
												.getResources()
												.getStringArray(R.array.quyu2)[position]);
										shouqi();
										page = 0;
										new JigouTask().execute();
									} else {
										region_d = (position - 2) + "";
										btn_quyu.setText(context
												.getResources()
												.getStringArray(R.array.quyu2)[position]);
										shouqi();
										page = 0;
										new JigouTask().execute();
									}
									break;
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
			listview_fenlei2
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Row 0 is the local "all" row: it keeps the chosen type and drops
							// type_sub; with no type chosen, it does nothing.
							if (position == 0) {
								if (!type.equals("-1"))
									try {
										btn_fenlei
												.setText(list_fenlei1
														.get(fenlei1_postion)
														.getString("name"));
										shouqi();
										type_sub = "-1";
										page = 0;
										new JigouTask().execute();
									} catch (JSONException e) {
										e.printStackTrace();
									}
							} else
								try {
									type_sub = list_fenlei2.get(position)
											.getString("id");
									btn_fenlei.setText(list_fenlei2
											.get(position).getString("name"));
									page = 0;
									shouqi();
									new JigouTask().execute();
								} catch (JSONException e) {
									e.printStackTrace();
								}
						}

					});
			listview.setAdapter(adapter);
			// Result rows start at list position 1, so list index is position minus 1.
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// 去掉头部偏移量
					Intent intent = new Intent(context, JigouActivity.class);
					try {
						intent.putExtra("id", list.get(position - 1)
								.getString("id"));
						context.startActivity(intent);
					} catch (JSONException e) {

						e.printStackTrace();
					}
				}
			});
			listview.setOnLoadMoreListener(new PullBothListview.OnLoadMoreListener() {

				@Override
				public void onLoadMore() {
					// page is raised before the task starts, so the request asks for the next page
					// and onPostExecute appends rather than replaces.
					page++;
					ToastUtils.ShowInfoMessage("more");
					new JigouTask().execute();
				}
			});

			listview.setOnRefreshListener(new PullRefreshListview.OnRefreshListener() {
				@Override
				public void onRefresh() {
					page = 0;
					ToastUtils.ShowInfoMessage("refresh");
					new JigouTask().execute();
				}
			});

			// Each scroll event is passed on to listview's own handlers before the range and fling
			// flag are recorded.
			listview.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					listview.onScroll(view, firstVisibleItem, visibleItemCount,
							totalItemCount);
					start_index = firstVisibleItem;
					end_index = firstVisibleItem + visibleItemCount;
				}

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					listview.onScrollStateChanged(view, scrollState);
					if (scrollState == SCROLL_STATE_FLING) {
						adapter.isfling = true;
					} else if (scrollState == SCROLL_STATE_IDLE) {
						// Leaving a fling clears isfling and rebinds the rows so the adapter can
						// redraw them without the flag.
						adapter.isfling = false;
						adapter.notifyDataSetChanged();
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
					// Empties both the shown history and the stored array, then saves the empty
					// array.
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
					// Only the keyboard search action with non-empty text runs a search. Returning
					// false leaves the event unconsumed.
					if (actionId == EditorInfo.IME_ACTION_SEARCH && !et_title.getText().toString().equals("")) { // 搜索
						// A word is saved unless an earlier entry is that same word.
						boolean saved = false;
						for (int i = 0; i < search_history.length(); i++) {
							saved = saved || search_history.optJSONObject(i).optString("name").equals(et_title.getText().toString());
						}
						if (!saved) {
							JSONObject jobj = new JSONObject();
							try {
								jobj.put("name", et_title.getText().toString());
								// The new word goes to the top of the shown list but to the end of
								// the stored array, matching the reversed load below.
								list_search.add(0, jobj);
								searchAdapter.notifyDataSetChanged();
								search_history.put(jobj);
								UserInfo.saveSearch(context,
										search_history);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						closesearch();
						keyword = et_title.getText().toString();
						page=0;
						new JigouTask().execute();
					}
					return false;
				}
			});
			// Opens the history panel if hidden and closes the filter panel. Returning false lets
			// the EditText still handle the touch itself.
			et_title.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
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
			// A missing history is replaced by an empty, saved array, so later code can rely on
			// search_history being non-null.
			search_history = UserInfo.readSearch(context);
			if (search_history == null) {
				search_history = new JSONArray();
				UserInfo.saveSearch(context, search_history);
			}
			searchAdapter = new SearchAdapter(context, list_search);
			listview_history.setAdapter(searchAdapter);
			// Inserting each entry at index 0 reverses the stored order, so the newest search is
			// shown first.
			for (int i = 0; i < search_history.length(); i++) {
				try {
					list_search
							.add(0, search_history.getJSONObject(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			searchAdapter.notifyDataSetChanged();
			listview_history
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							try {
								CommonUtils.hideKeypad(context);
								closesearch();
								keyword=list_search.get(position).getString("name");
								et_title.setText(keyword);
								page=0;
								new JigouTask().execute();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					});
			// First query runs with every field at its initial value; TypeTask fills the top-level
			// category list at the same time.
			et_title.setText(keyword);
			new JigouTask().execute();
			new TypeTask().execute();
			et_title.setCursorVisible(false);
		}
		return v;
	}
	/**
	 * Plays loading_anim, then hides the overlay 200 ms later so the animation can be seen. It
	 * runs after every JigouTask answer.
	 */
	public void overfinished(){
		 l_loading.startAnimation(loading_anim);
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					l_loading.setVisibility(View.GONE);
				}
			}, 200);
	}
	public void showFenlei() {

	}

	/**
	 * params[0] is the parent category id and params[1] its list_fenlei1 position. For example,
	 * position 3 uses type_child[2], and a cached string skips the request. A timeout leaves
	 * result null.
	 */
	class TypesubTask extends AsyncTask<String, Object, String> {
		int position;
		String pid;

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				position = Integer.parseInt(params[1]) - 1;
				pid = params[0];
				if (type_child[position].equals("")) {
					result = HttpRequest.sendGetFormMessage(Url.class_type_sub
							+ "?pid=" + pid, "utf-8");
				} else
					result = type_child[position];
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The string is parsed before it is cached, so a reply that is not a JSON array throws
			// and is never stored. A null result leaves the second list unchanged.
			if (result != null)
				try {

					JSONArray jsonarray = new JSONArray(result);
					type_child[position] = result;
					list_fenlei2.clear();
					// Local "all" row at index 0 with id "-1", which the second-list click handler
					// treats as no sub-category.
					JSONObject jo = new JSONObject();
					jo.put("id", "-1");
					jo.put("name", "全部分类");
					jo.put("total_count", 0);
					jo.put("sort", 0);
					jo.put("pid", pid);
					list_fenlei2.add(jo);
					for (int i = 0; i < jsonarray.length(); i++) {
						list_fenlei2.add(jsonarray.getJSONObject(i));
					}
					fenleiAdapter2.notifyDataSetChanged();
				} catch (JSONException e) {

					e.printStackTrace();
				}
		}
	}

	/**
	 * Reads the category list from Common.type_list rather than the network. It adds an "all" row
	 * at index 0 and sizes type_child to the server entries, each set to "".
	 */
	class TypeTask extends AsyncTask<String, Object, String> {
		@Override
		protected String doInBackground(String... params) {
			return Common.type_list.toString();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null)
				try {
					JSONArray jsonarray = new JSONArray(result);
					JSONObject jo = new JSONObject();
					jo.put("id", "-1");
					jo.put("name", "全部分类");
					jo.put("total_count", 0);
					list_fenlei1.add(jo);
					type_child = new String[jsonarray.length()];
					for (int i = 0; i < jsonarray.length(); i++) {
						list_fenlei1.add(jsonarray.getJSONObject(i));
						type_child[i] = "";
					}
					fenleiAdapter1.notifyDataSetChanged();

				} catch (JSONException e) {

					e.printStackTrace();
				}
		}
	}

	/**
	 * fenlei, age and quyu each close the panel when it is open. Otherwise they set the mode and
	 * show it. Only fenlei shows both lists; age and quyu reuse the first list with a string
	 * adapter and hide the second.
	 */
	public void fenlei() {
		if (l_shaixuan.getVisibility() == View.VISIBLE) {
			shouqi();
		} else {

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

	/**
	 * The panel is set GONE 150 ms after listout starts so the animation can play; each call made
	 * while it is still visible posts its own hide.
	 */
	public void shouqi() {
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
	/**
	 * Acts only while the history panel is visible: it hides it, the keyboard, the cursor and the
	 * close button.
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
	 * Sends one result query built from the current shared fields. The pull header is shown only
	 * when rows already exist; the first load uses the overlay instead.
	 */
	class JigouTask extends AsyncTask<String, Object, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (list.size() != 0)
				listview.onRefreshStart();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				result = HttpRequest.sendPostFormMessage(
						JsonUtils.JigouJson(page,uid,keyword,region_d,age,type,type_sub,x,y),
						Url.org_condition, "utf-8");
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Ends both the refresh and load-more states, whichever one started the task.
			listview.onRefreshComplete();
			listview.onLoadMoreComplete();
			overfinished();
			if (result != null) {
				// The list is cleared only once an answer has arrived, so a reload that gets no
				// answer keeps the old rows.
				if (page == 0) {
					list.clear();
				}
				try {
					// Shows the raw response text as a toast before parsing.
					ToastUtils.ShowInfoMessage(result);
					JSONArray jsonarray = new JSONArray(result);
					for (int i = 0; i < jsonarray.length(); i++) {
						list.add(jsonarray.getJSONObject(i));
						
					}
					adapter.notifyDataSetChanged();
					// The no-data view depends on the whole list, so an empty later page leaves
					// earlier rows and hides it.
					if(list.size()==0){
			    		l_nodata.setVisibility(View.VISIBLE);
			    		AnimationDrawable animloading = (AnimationDrawable) context.getResources().getDrawable(R.drawable.nodataanim);
			    		iv_nodata.setBackgroundDrawable(animloading);
			    		animloading.start();
			    	}
			    	else{
			    		l_nodata.setVisibility(View.GONE);
			    	}
				} catch (JSONException e) {
					// The adapter is still notified because a page-0 answer may already have
					// cleared list before parsing failed.
					e.printStackTrace();
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
