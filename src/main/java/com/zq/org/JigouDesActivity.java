/*
 * Shows an organisation's description. init reads the id extra, and DesTask fetches the about-us
 * JSON for that id off the main thread. onPostExecute then loads its content field as HTML into
 * the WebView. onResume and onPause report page start and end to MobclickAgent under the same page
 * name.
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
import com.zq.util.Url;

import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class JigouDesActivity extends Activity {
	String base_url="http://www2.organization.example";
	Context context;
	String id;
	LinearLayout l_top;
	WebView webview;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v_jigou_jieshao);
		l_top=(LinearLayout)findViewById(R.id.l_top);
		// Both branches hide the top bar, so it is gone on every SDK level.
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.KITKAT) {
			l_top.setVisibility(View.GONE);

		} else {
			l_top.setVisibility(View.GONE);
		}
		
		init();
	}
	public void init(){
		context=this;
		Bundle bundle=getIntent().getExtras();
		// Requires the launching Intent to carry extras; the id is appended as-is as the query
		// parameter.
		id=bundle.getString("id");
		webview=(WebView)findViewById(R.id.webview);
		new DesTask().execute();	
	}
	public void leftbutton(View v){
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Page end is reported before the session pause, the reverse of onResume's order.
		MobclickAgent.onPageEnd("jigoudes");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("jigoudes");
		MobclickAgent.onResume(this);

	}



	class DesTask extends AsyncTask<String, Object, String>{
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				// A timeout leaves result null, and onPostExecute then does nothing, so the page
				// stays blank.
				result = HttpRequest.sendGetFormMessage(Url.about_us+"?id="+id, "utf-8");
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
			}
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result!=null){
				JSONObject obj;
				try {
					obj = new JSONObject(result);
					// The base URL lets relative links and resources inside the HTML resolve; a
					// missing content key is only logged.
					webview.loadDataWithBaseURL(base_url, obj.getString("content"),"text/html","UTF-8",null);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
