/*
 * Shows a category list in an expandable list on the search screen and fills it from the network.
 * init() wires the list to a FenleiAdapter over the shared list field, then starts TypeTask.
 * TypeTask fetches a JSON array off the main thread and, back on the UI thread, appends each
 * object to that same list and refreshes the adapter. Umeng page and session tracking run under
 * the page name "search" in onResume and onPause.
 */
package com.zq.home.search;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.zq.home.fenlei.FenleiAdapter;
import com.zq.kplan.R;
import com.zq.task.HttpRequest;
import com.zq.util.ToastUtils;
import com.zq.util.Url;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends Activity {

	Context context;
	LinearLayout l_top;
	RelativeLayout l_extra;

	View shaixuan;
	/**
	 * Shared with fenleiAdapter by reference, so rows that TypeTask appends here appear once the
	 * adapter is notified.
	 */
	List<JSONObject> list = new ArrayList<JSONObject>();
	ExpandableListView exListview;
	FenleiAdapter fenleiAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		l_top = (LinearLayout) findViewById(R.id.l_top);
		// Both branches hide the top bar, so it is gone on every API level.
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.KITKAT) {
			l_top.setVisibility(View.GONE);
		}
		else {
			l_top.setVisibility(View.GONE);
		}
		init();
	}

	public void init() {
		context = this;

		shaixuan = findViewById(R.id.shaixuan);
		exListview = (ExpandableListView) shaixuan.findViewById(R.id.exlistview);
		fenleiAdapter = new FenleiAdapter(context, list,
				l_extra, exListview);
		exListview.setAdapter(fenleiAdapter);

		l_extra = (RelativeLayout) findViewById(R.id.l_extra);

		new TypeTask().execute();
	}

	class TypeTask extends AsyncTask<String, Object, String> {

		@Override
		protected String doInBackground(String... params) {
			// Stays null when the request times out, which onPostExecute treats as failure and
			// answers with a toast.
			String result = null;
			try {
				result = HttpRequest.sendGetFormMessage(Url.class_type, "utf-8");
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Runs on the UI thread, so list and the adapter may be touched here. A malformed body
			// throws JSONException, which is only logged; objects added before the bad element
			// stay in the list, but the adapter is not notified.
			if (result != null) {
				try {
					JSONArray array = new JSONArray(result);
					for (int i = 0; i < array.length(); i++) {
						list.add(array.getJSONObject(i));
					}
					fenleiAdapter.notifyDataSetChanged();
					fenleiAdapter.setChildlist(list.size());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			else {
				ToastUtils.ShowBigToast(context, l_extra, "获取分类失败", (Activity) context);
			}
		}
	}

	public void leftbutton(View v) {
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		/** 页面结束 */
		MobclickAgent.onPageEnd("search");
		/** 在onPause中调用， 结束session记录 */
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		/** 页面开始 */
		MobclickAgent.onPageStart("search");
		/** 在onResume中调用，开始session记录 */
		MobclickAgent.onResume(this);
	}

}
