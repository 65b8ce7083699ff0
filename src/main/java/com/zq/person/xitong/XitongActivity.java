/*
 * Lists notices fetched as a JSON array from Url.sys_notice and opens a tapped one in
 * XitongxiangxiActivity. init wires the list view, a pull-to-refresh listener and an item click
 * listener, then starts XitongTask. The adapter shares the same list instance, so the task fills
 * list and then calls notifyDataSetChanged. Opening an item whose ns_type is 0 marks it read
 * locally and lowers Common.unread_xitong. Returning from the detail screen under request code 200
 * reloads page 0.
 */
package com.zq.person.xitong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.zq.kplan.R;
import com.zq.task.HttpRequest;
import com.zq.user.UserInfo;
import com.zq.util.Common;
import com.zq.util.MD5Utils;
import com.zq.util.ToastUtils;
import com.zq.util.Url;
import com.zq.view.PullRefreshListview;
import com.zq.view.ScrollListview;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XitongActivity extends Activity {

    Context context;
    LinearLayout l_top;
    RelativeLayout l_loading;
    Animation loading_anim;
    ImageView iv_loading;

    /**
     * Backing data shared by reference with XitongAdapter; any change here needs
     * notifyDataSetChanged before the rows reflect it.
     */
    List<JSONObject> list = new ArrayList<JSONObject>();
    ScrollListview listview;
    XitongAdapter xitongAdapter;

    /**
     * Page number sent to the server; at 0 the task clears list before appending, so each fetch
     * replaces the contents.
     */
    int page = 0;
    LinearLayout l_nodata;
    ImageView iv_nodata;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xitong);
        l_top = (LinearLayout) findViewById(R.id.l_top);
        // From KitKat on the status bar is made translucent; l_top is hidden on both paths.
        if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            l_top.setVisibility(View.GONE);
        } else {
            l_top.setVisibility(View.GONE);
        }
        init();
    }

    public void init() {
        context = XitongActivity.this;
        l_loading = (RelativeLayout) findViewById(R.id.l_loading);
        loading_anim = AnimationUtils.loadAnimation(context, R.anim.overloading);

        // The overlay is shown and spun with roloading until the first XitongTask finishes and
        // overfinished plays overloading.
        l_loading.setVisibility(View.VISIBLE);
        iv_loading = (ImageView) findViewById(R.id.iv_loading);
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.roloading);
        iv_loading.startAnimation(anim);

        listview = (ScrollListview) findViewById(R.id.listview);
        l_nodata = (LinearLayout) findViewById(R.id.l_nodata);
        iv_nodata = (ImageView) findViewById(R.id.iv_nodata);

        xitongAdapter = new XitongAdapter(context, list);
        listview.setAdapter(xitongAdapter);
        // Pull-to-refresh re-enables load more before refetching; onPostExecute disables it again
        // once the reply arrives.
        listview.setOnRefreshListener(new PullRefreshListview.OnRefreshListener() {

            @Override
            public void onRefresh() {
                listview.enableLoadMore();
                new XitongTask().execute();
            }
        });
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, XitongxiangxiActivity.class);
                try {
                    // Rows are read at position - 1, so tapping position 1 opens list.get(0).
                    intent.putExtra("title", list.get(position - 1).getString("nd_title"));
                    intent.putExtra("info", list.get(position - 1).getString("nd_content"));
                    intent.putExtra("nd_id", list.get(position - 1).getString("nd_id"));
                    intent.putExtra("n_public", list.get(position - 1).getString("n_public"));
                    // Request code 200 is matched in onActivityResult to reload the list when the
                    // detail screen closes.
                    startActivityForResult(intent, 200);
                    // Read state changes only locally here: ns_type 0 becomes 1, the unread
                    // counter drops by one, and the adapter hides the unread marker on redraw.
                    if (list.get(position - 1).getInt("ns_type") == 0) {
                        Common.unread_xitong--;
                        list.get(position - 1).put("ns_type", 1);
                        xitongAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        new XitongTask().execute();
    }

    /**
     * Plays overloading on the overlay, then hides it 200 ms later so the animation can run before
     * the view disappears.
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

    public void leftbutton(View v) {
        finish();
    }

    class XitongTask extends AsyncTask<String, Object, String> {
        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                // The GET query carries user_id, user_auth (MD5 of password followed by id) and
                // page; a timeout or a missing user field returns null.
                result = HttpRequest.sendGetFormMessage(Url.sys_notice + "?user_id=" + UserInfo.userinfo.getString("id") + "&user_auth=" + MD5Utils.MD5(UserInfo.userinfo.getString("password") + UserInfo.userinfo.getString("id")) + "&page=" + page, "utf-8");
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Refresh, load-more and loading-overlay states are cleared whatever the result, so a
            // failed request doesn't leave them running.
            listview.onRefreshComplete();
            listview.onLoadMoreComplete();
            listview.disableLoadMore();
            overfinished();
            if (result != null) {
                try {
                    ToastUtils.ShowInfoMessage(result);
                    // Page 0 means a fresh load, so old items are dropped before the new array is
                    // appended.
                    if (page == 0) {
                        list.clear();
                    }
                    JSONArray array = new JSONArray(result);
                    for (int i = 0; i < array.length(); i++) {
                        list.add(array.getJSONObject(i));
                    }

                    xitongAdapter.notifyDataSetChanged();
                    // An empty list shows l_nodata and starts the nodataanim frame animation on
                    // iv_nodata.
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
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The reload runs whatever the result code, so closing a detail screen started with code
        // 200 always refetches page 0.
        if (requestCode == 200) {
            page = 0;
            new XitongTask().execute();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with onResume so the "xitong" page is timed only while this activity is in front.
        MobclickAgent.onPageEnd("xitong");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("xitong");
        MobclickAgent.onResume(this);
    }
}
