/*
 * Shows one teacher's profile. On create it shows a spinning loading overlay and starts
 * TeacherInfoTask, which fetches the teacher's detail JSON on a background thread using the id
 * from the Intent. Back on the UI thread, the task fills in the avatar, name, description, college
 * and major. It then appends the experience entries to the list shared with TeacherInfoAdapter.
 * Every outcome, whether success, JSON failure or a null response, ends in overfinished(), which
 * plays the exit animation and hides the overlay. Page and lifecycle events are reported to Umeng
 * under "teacherinfo".
 */
package com.zq.org;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zq.kplan.R;
import com.zq.task.AsyncImageLoader;
import com.zq.task.HttpRequest;
import com.zq.util.Common;
import com.zq.util.FileUtils;
import com.zq.util.MD5Utils;
import com.zq.util.ToastUtils;
import com.zq.util.UIUtils;
import com.zq.util.Url;
import com.zq.view.zqListView;

import java.io.File;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherInfoActivity extends Activity {

	Context context;
	
	// 标题栏容器
	LinearLayout l_top;
	
	//讲师id
	String id;
	
	/**
	 * The adapter is built over this same list instance. Appending here and then calling
	 * notifyDataSetChanged is what fills the experience rows.
	 */
	List<JSONObject> list = new ArrayList<JSONObject>();
	
	ImageView iv_logo;
	
	TextView
	tv_name,
	tv_jieshao,
	tv_xuexiao,
	tv_zhuanye;
	
	zqListView listjob;
	TeacherInfoAdapter adapter;
	
	ScrollView scrollView;
	
	AsyncImageLoader imageLoader;
	
	// loading界面的图片和文字
	RelativeLayout l_loading;
	/**
	 * Exit animation that overfinished plays on the overlay; the spinner uses a separate animation
	 * started in init.
	 */
	Animation loading_anim;
	ImageView iv_loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v_teacher_info);
		l_top = (LinearLayout) findViewById(R.id.l_top);
		// Both branches hide the title bar, so it is gone on every API level.
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.KITKAT) {
			l_top.setVisibility(android.view.View.GONE);
		}else {
			l_top.setVisibility(android.view.View.GONE);
		}
		init();
	}
	
	/**
	 * 初始化
	 * */
	public void init() {
		context = this;
		imageLoader = new AsyncImageLoader(context);
		// The teacher id is appended unencoded to the detail URL query.
		id = getIntent().getExtras().getString("id");
		l_loading = (RelativeLayout) findViewById(R.id.l_loading);
		loading_anim = AnimationUtils.loadAnimation(context, R.anim.overloading);
		l_loading.setVisibility(View.VISIBLE);
		iv_loading = (ImageView) findViewById(R.id.iv_loading);
		Animation animation = AnimationUtils.loadAnimation(context,
				R.anim.roloading);
		iv_loading.startAnimation(animation);
		iv_logo = (ImageView) findViewById(R.id.iv_logo);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_jieshao = (TextView) findViewById(R.id.tv_jieshao);
		tv_xuexiao = (TextView) findViewById(R.id.tv_xuexiao);
		tv_zhuanye = (TextView) findViewById(R.id.tv_zhuanye);
		listjob = (zqListView) findViewById(R.id.listjob);
		scrollView = (ScrollView) findViewById(R.id.scrollview);
		adapter = new TeacherInfoAdapter(context, list);
		listjob.setAdapter(adapter);
		// Started last, so every view the task writes to has already been looked up.
		new TeacherInfoTask().execute();
	}
	
	/**
	 * The overlay becomes GONE 200 ms after the exit animation starts, whatever the animation's
	 * own length is.
	 */
	public void overfinished() {
		// 完成loading界面 执行动画
		l_loading.startAnimation(loading_anim);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				l_loading.setVisibility(View.GONE);
			}
		}, 200);

	}
	
	/**
	 * 获取讲师信息
	 * */
	class TeacherInfoTask extends AsyncTask<String, Object, String> {
		@Override
		protected String doInBackground(String... params) {
			// A socket timeout leaves backMsg null, which onPostExecute treats as a failed load.
			String backMsg = null;
			try {
				backMsg = HttpRequest.sendGetFormMessage(Url.teacher_detail+"?id="+id, "utf-8");
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
			}
			return backMsg;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					ToastUtils.ShowInfoMessage(result);
					JSONObject jsonObject = new JSONObject(result);
					// The avatar cache file is named by the MD5 of header_url. A cached file is
					// shown as read, while a downloaded image is rounded first by toRoundBitmap.
					File file = new File( Common.PATH + Common.CACHE_PATH,com.zq.util.MD5Utils.MD5(jsonObject.getString("header_url")));
					if (file.exists()) {
						Bitmap bitmap = FileUtils.readBitmap(Common.PATH + Common.CACHE_PATH,com.zq.util.MD5Utils.MD5(jsonObject.getString("header_url")));
						iv_logo.setImageBitmap(bitmap);
					} else {
						// The placeholder stays until the loader's callback replaces it.
						iv_logo.setImageResource(R.drawable.ic_fenlei1);
						imageLoader.loadBitmap(jsonObject.getString("header_url"),new AsyncImageLoader.ImageCallback() {
									@Override
									public void imageLoaded(Bitmap image, String imageUrl) {
										Bitmap bitmap = image;
										bitmap = UIUtils.toRoundBitmap(bitmap);
										iv_logo.setImageBitmap(bitmap);
									}
								});
					}
					tv_name.setText(jsonObject.getString("name"));
					tv_jieshao.setText(jsonObject.getString("short_des"));
					tv_xuexiao.setText(jsonObject.getString("college"));
					tv_zhuanye.setText(jsonObject.getString("major"));
					
					// An empty college or major is replaced with placeholder text; the name and
					// description get no such fallback.
					if (tv_xuexiao.getText().toString().equals("")){
						tv_xuexiao.setText("暂无信息");
					}
					if (tv_zhuanye.getText().toString().equals("")){
						tv_zhuanye.setText("暂无信息");
					}
					
					// The value is read as a string and parsed again, so "experience" must hold a
					// JSON array or its text form.
					JSONArray array = new JSONArray(jsonObject.getString("experience"));
					for(int i = 0 ; i < array.length() ; i++){
						list.add(array.getJSONObject(i));
					}
					adapter.notifyDataSetChanged();
					// The page is scrolled to the top now and again 500 ms later, together with
					// dismissing the overlay, so the page is at the top when it is revealed.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							scrollView.scrollTo(0, 0);
							overfinished();
						}
					}, 500);
					scrollView.scrollTo(0, 0);
				} catch (JSONException e) {
					e.printStackTrace();
					overfinished();
				}
			}else{
				// A null result means the request timed out.
				overfinished();
			}
		}
	}
	
	public void leftbutton(View v) {
		finish();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("teacherinfo");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("teacherinfo");
		MobclickAgent.onResume(this);
	}

}
