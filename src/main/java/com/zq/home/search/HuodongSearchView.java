/*
 * Builds and drives a searchable, filterable activity list as a plain object that produces a View.
 * initView inflates the layout once, wires every listener, loads the saved search history and
 * fires the first request. The name, type, age and region_d filter strings and page feed
 * HuodongTask, which posts them and on return either replaces list (page 0) or appends to it, then
 * refreshes the adapter and the empty-state view. The three filter buttons share one dropdown
 * whose adapter and meaning are chosen by shaixuen_type, and picking an entry resets page to 0 and
 * reruns the query. Typed terms are saved in search_history through UserInfo and mirrored
 * newest-first in list_search.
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

import com.zq.home.huodong.HuodongAdapter;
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

/**
 * Every view field stays null until initView runs, so fenlei, age, quyu, shouqi, closesearch and
 * overfinished all depend on initView having been called first.
 */
public class HuodongSearchView {
    /**
     * Zero-based page index sent with each request; 0 makes onPostExecute replace list, while
     * load-more increments it so results are appended.
     */
    int page = 0;
    String name = "-1"; //默认为-1
    /**
     * Holds the dropdown position as a string, or "-1" when the first "all" entry is picked;
     * HuodongTask reads these fields at the moment it runs.
     */
    String type = "-1"; //默认为-1
    String age = "-1"; //默认为-1
    String region_d = "-1"; //默认为-1
    Animation listin;
    Animation listout;
    Animation loading_anim;
    View v;
    Context context;
    LayoutInflater inflater;
    AsyncImageLoader imgload;
    ScrollListview listView;
    HuodongAdapter adapter;
    LinearLayout l_layout;
    LinearLayout l_shaixuan;
    ListView listview_fenlei1;
    ListView listview_history;
    StringArrayAdapter fenleiAdapter1;
    StringArrayAdapter haopingAdapter;
    StringArrayAdapter ageAdapter;
    StringArrayAdapter quyuAdapter;
    Button btn_fenlei;
    Button btn_age;
    Button btn_quyu;
    Button btn_shouqi;
    /**
     * Same instance is handed to HuodongAdapter, so adding to or clearing it and then calling
     * notifyDataSetChanged is what updates the screen.
     */
    List<JSONObject> list = new ArrayList<JSONObject>();
    String[] type_child;
    /**
     * Decides how a click in listview_fenlei1 is read, since the one list shows whichever adapter
     * the last button installed.
     */
    int shaixuen_type = 0;  //0:分类 1:年龄 2:区域
    LinearLayout l_search;
    EditText et_title;
    LinearLayout l_nodata;
    ImageView iv_nodata;
    RelativeLayout l_loading;
    ImageView iv_loading;
    Button btn_clearsearch;
    LinearLayout l_closesearch;
    /**
     * Set on every scroll; end_index is one past the last visible position, e.g. first 4 with 6
     * visible gives 4 and 10.
     */
    int start_index;
    int end_index;

    /**
     * Newest-first copy of the history for display, the reverse of search_history's stored order.
     */
    List<JSONObject> list_search = new ArrayList<JSONObject>();
    SearchAdapter searchAdapter;
    /**
     * Persisted through UserInfo; new entries are appended, so it is kept oldest first.
     */
    JSONArray search_history;

    public HuodongSearchView(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        imgload = new AsyncImageLoader(context);

    }

    /**
     * Guarded by the null check, so a second call returns the same view without rewiring listeners
     * or sending another request.
     */
    public View initView() {
        if (v == null) {

            listin = AnimationUtils.loadAnimation(context, R.anim.translate_in);
            listout = AnimationUtils.loadAnimation(context, R.anim.translate_out);
            v = inflater.inflate(R.layout.activity_huodong_search, null);
            l_layout = (LinearLayout) v.findViewById(R.id.l_layout);
            // The list, loading overlay and spinner live in this separately inflated view, so they
            // are looked up on huodong rather than on v.
            View huodong = inflater.inflate(R.layout.v_huodong, null);
            l_layout.addView(huodong);
            l_loading = (RelativeLayout) huodong.findViewById(R.id.l_loading);
            loading_anim = AnimationUtils.loadAnimation(context, R.anim.overloading);
            // The overlay stays up with its spinning image until the first response reaches
            // overfinished.
            l_loading.setVisibility(View.VISIBLE);
            iv_loading = (ImageView) huodong.findViewById(R.id.iv_loading);
            Animation rotate = AnimationUtils.loadAnimation(context, R.anim.roloading);
            iv_loading.startAnimation(rotate);
            listView = (ScrollListview) huodong.findViewById(R.id.listview);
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

            // Dropdown position i corresponds to index i of the same string array, which the click
            // handler reads again to label the buttons.
            fenleiAdapter1 = new StringArrayAdapter(context, context.getResources().getStringArray(R.array.huodong_type2));
            ageAdapter = new StringArrayAdapter(context, context.getResources().getStringArray(R.array.age2));
            haopingAdapter = new StringArrayAdapter(context, context.getResources().getStringArray(R.array.haoping));
            quyuAdapter = new StringArrayAdapter(context, context.getResources().getStringArray(R.array.quyu));


            listview_fenlei1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Category uses the position as is, while age and region subtract one, e.g.
                    // tapping position 3 sets type "3" but age "2"; position 0 always means no
                    // filter.
                    switch (shaixuen_type) {
                        case 0:
                            if (i == 0) {
                                type = "-1";
                                shouqi();
                                page = 0;
                                btn_fenlei.setText("所有分类");
                                new HuodongTask().execute();
                            } else {
                                type = i + "";
                                btn_fenlei.setText(context.getResources().getStringArray(R.array.huodong_type2)[i]);
                                shouqi();
                                page = 0;
                                new HuodongTask().execute();
                            }
                            break;
                        case 1:
                            if (i == 0) {
                                age = "-1";
                                btn_age.setText("年龄");
                                shouqi();
                                page = 0;
                                new HuodongTask().execute();
                            } else {
                                age = (i - 1) + "";
                                btn_age.setText(context.getResources().getStringArray(R.array.age2)[i]);
                                shouqi();
                                page = 0;
                                new HuodongTask().execute();
                            }
                            break;
                        case 2:
                            if (i == 0) {
                                region_d = "-1";
                                btn_quyu.setText("区域");
                                shouqi();
                                page = 0;
                                new HuodongTask().execute();
                            } else {
                                region_d = (i - 1) + "";
                                btn_quyu.setText(context.getResources().getStringArray(R.array.quyu)[i]);
                                shouqi();
                                page = 0;
                                new HuodongTask().execute();
                            }
                            break;
                    }
                }
            });
            listView.setAdapter(adapter);
            // page is advanced before the task starts, so the request asks for the next page and
            // onPostExecute appends instead of clearing.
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
                    // Resetting to page 0 makes the response replace the whole list.
                    page = 0;
                    adapter.isInit = false;
                    ToastUtils.ShowInfoMessage("refresh");
                    new HuodongTask().execute();
                }
            });
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                    // Passes the event on to listView itself, so its own scroll handling still
                    // receives events while this listener is attached.
                    listView.onScrollStateChanged(absListView, scrollState);
                    switch (scrollState) {
                        // 当不滚动时
                        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                            // The adapter's isInit flag is true only while the list is dragged or
                            // flung; at rest it is cleared and the rows are redrawn.
                            adapter.isInit = false;
                            adapter.notifyDataSetChanged();
                            break;
                        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                            adapter.isInit = true;
                            break;
                        case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                            adapter.isInit = true;
                            break;
                    }
                }


                @Override
                public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    listView.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
                    start_index = firstVisibleItem;
                    end_index = firstVisibleItem + visibleItemCount;
                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Intent intent = new Intent(context, HuodongXiangxiActivity.class);
                    try {
                        // Click positions are offset by one from list, so position 1 opens list
                        // entry 0.
                        intent.putExtra("id", list.get(i - 1).getString("id"));
                        intent.putExtra("cid", list.get(i - 1).getString("cid"));
                        context.startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });

            btn_fenlei.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fenlei();
                }
            });
            btn_age.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    age();
                }
            });
            btn_quyu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    quyu();
                }
            });
            btn_shouqi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shouqi();
                }
            });

            l_closesearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closesearch();
                }
            });

            btn_clearsearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Empties both the on-screen history and the stored copy by saving a fresh
                    // empty array.
                    list_search.clear();
                    searchAdapter.notifyDataSetChanged();
                    search_history = new JSONArray();
                    UserInfo.saveSearch(context, search_history);
                }
            });

            et_title.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        // An empty query does nothing: no history entry and no request.
                        if (!et_title.getText().toString().equals("")) {
                            // This checks the serialized history text for the typed string as a
                            // substring, not for an exact entry. If it is found, no history entry
                            // is added; the search runs either way.
                            if (!search_history.toString().contains(et_title.getText().toString())) {
                                JSONObject jobj = new JSONObject();
                                try {
                                    jobj.put("name", et_title.getText().toString());

                                    // Inserted at the front to keep the display newest first,
                                    // while the stored array gets it at the end.
                                    list_search.add(0, jobj);
                                    searchAdapter.notifyDataSetChanged();

                                    search_history.put(jobj);
                                    UserInfo.saveSearch(context, search_history);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // The panel is closed and page reset to 0 so the new name's results
                            // replace the current list.
                            closesearch();
                            name = et_title.getText().toString();
                            page = 0;
                            new HuodongTask().execute();
                        }
                    }
                    // Returning false leaves the action unconsumed, so the editor's default
                    // handling still runs.
                    return false;
                }
            });

            et_title.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {


                    // Touching the field opens the history panel with a slide-in only if it is
                    // hidden, then closes any open dropdown; returning false lets the EditText
                    // still take focus and place its cursor.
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

            // readSearch can give null when nothing was stored, in which case an empty array is
            // created and saved.
            search_history = UserInfo.readSearch(context);
            if (search_history == null) {
                search_history = new JSONArray();
                UserInfo.saveSearch(context, search_history);
            }

            searchAdapter = new SearchAdapter(context, list_search);
            listview_history.setAdapter(searchAdapter);

            // Inserting each element at index 0 reverses the order, e.g. stored [a, b, c] becomes
            // [c, b, a] on screen.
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
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    try {

                        CommonUtils.hideKeypad(context);
                        closesearch();
                        // History positions index list_search directly, with no offset unlike the
                        // result list.
                        name = list_search.get(i).getString("name");
                        et_title.setText(name);
                        page = 0;
                        new HuodongTask().execute();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });

            // name is still "-1" here, so that is both what the field shows and what the first
            // request sends as the name.
            et_title.setText(name);
            new HuodongTask().execute();
            et_title.setCursorVisible(false);
        }


        return v;
    }

    /**
     * Runs after every response; the 200 ms delay lets the fade animation play before the overlay
     * is set to GONE.
     */
    public void overfinished() {
        l_loading.startAnimation(loading_anim);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                l_loading.setVisibility(View.GONE);
            }
        }, 200);
    }

    /**
     * Acts as a toggle: if the dropdown is open for any filter it only closes, so tapping category
     * while the age list is open closes it instead of switching.
     */
    public void fenlei() {
        if (l_shaixuan.getVisibility() == View.VISIBLE) {
            shouqi();
        } else {
            shaixuen_type = 0;
            l_shaixuan.setVisibility(View.VISIBLE);
            // The search panel is closed too, so the dropdown and the history panel are never open
            // together from here.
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
     * Visibility is still set only after 150 ms so the slide-out animation can be seen; until then
     * the dropdown still reports itself visible.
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
     * Only acts while the panel is open; it hides the keyboard, cursor and close button along with
     * the panel.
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
     * A new task is created for each request; it reads the shared filter fields and page when
     * doInBackground runs, not when it is created.
     */
    class HuodongTask extends AsyncTask<String, Object, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The pull-refresh indicator is shown only once rows exist; the first load relies on
            // the loading overlay instead.
            if (list.size() != 0) {
                listView.onRefreshStart();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Sends the logged-in user's id when UserInfo.userinfo is set, otherwise "-1"; a
                // timeout or JSON error falls through to return null.
                if (UserInfo.userinfo != null)
                    return HttpRequest
                            .sendPostFormMessage(
                                    JsonUtils.HuodongJson(page, UserInfo.userinfo.getString("id"), name, region_d, age, type),
                                    Url.ch_activity, "utf-8");
                else
                    return HttpRequest
                            .sendPostFormMessage(
                                    JsonUtils.HuodongJson(page, "-1", name, region_d, age, type),
                                    Url.ch_activity, "utf-8");
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // Both completion calls are made whichever gesture started the request, so neither
            // indicator is left running.
            listView.onRefreshComplete();
            listView.onLoadMoreComplete();
            overfinished();
            // A null response leaves list and the empty-state view as they were.
            if (response != null) {
                try {
                    // The list is cleared before parsing, so on page 0 a parse failure leaves it
                    // empty, which is why the catch also notifies the adapter.
                    if (page == 0) {
                        list.clear();
                    }
                    ToastUtils.ShowInfoMessage(response);
                    JSONArray result = new JSONArray(response);
                    for (int i = 0; i < result.length(); i++) {
                        list.add(result.getJSONObject(i));
                    }
                    adapter.notifyDataSetChanged();
                    // The empty-state view with its frame animation appears only when the whole
                    // list, not just this page, is empty.
                    if (list.size() == 0) {
                        l_nodata.setVisibility(View.VISIBLE);
                        AnimationDrawable animloading = (AnimationDrawable) context.getResources().getDrawable(R.drawable.nodataanim);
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
