/*
 * Fetches one news item by the intent's id and shows its HTML content in a WebView. init finds the
 * WebView and starts NewsTask. The task requests Url.news_detail in the background, parses the
 * reply as a JSON object, and loads its "content" field. A null or malformed reply leaves the
 * WebView empty.
 */
package com.zq.org;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;
import com.zq.kplan.R;
import com.zq.task.HttpRequest;
import com.zq.util.ToastUtils;
import com.zq.util.Url;

import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsActivity extends Activity {
	Context context;
	String id;
	/**
	 * Base URL that relative links and resources inside the loaded HTML resolve against.
	 */
	String base_url = "http://www.site.example";
	WebView webview;
	LinearLayout l_top;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v_jigou_news);
		l_top = (LinearLayout) findViewById(R.id.l_top);
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.KITKAT) {
			l_top.setVisibility(View.GONE);
		} else {
			l_top.setVisibility(View.GONE);
		}
		init();

	}

	public void init() {
		context = this;
		// The "id" extra, set by MoreMessageActivity from the tapped row, selects the item to
		// fetch.
		id = getIntent().getExtras().getString("id");
		webview = (WebView) findViewById(R.id.webview);
		new NewsTask().execute();

	}

	public void leftbutton(View v) {
		finish();
	}

	class NewsTask extends AsyncTask<String, Object, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				result = HttpRequest.sendGetFormMessage(Url.news_detail + "?id=" + id, "utf-8");
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null result comes from a caught timeout; nothing is loaded then.
			if (result != null) {
				try {
					JSONObject json = new JSONObject(result);
					ToastUtils.ShowErrorMessage(result);
					// The content is rendered as HTML against base_url with a null history URL; a
					// missing "content" key throws JSONException and nothing is shown.
					webview.loadDataWithBaseURL(base_url, json.getString("content"), "text/html", "UTF-8",null);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

	}
	@Override
	protected void onPause() {
		super.onPause();
		// Ends the "news" page timing begun in onResume.
		MobclickAgent.onPageEnd("news");
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("news");
		MobclickAgent.onResume(this);
	}
}
