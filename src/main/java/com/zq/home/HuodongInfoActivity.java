/*
 * Shows the details of one event, chosen by the "id" extra. init reads the screen width and starts
 * InfoTask, which fetches the event's JSON for the current user (uid -1 when no one is logged in).
 * The task then fills in the title, the participant count, two images scaled to screen width and
 * the sign-up button. onPostExecute sets isjoin and draw_no, and baoming reads them to choose
 * between viewing the user's work, logging in or registering. Coming back from registration
 * (request 200) runs the fetch again, and the banner URL from the fetch feeds share.
 */
package com.zq.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zq.home.login.LoginActivity;
import com.zq.kplan.R;
import com.zq.task.AsyncImageLoader;
import com.zq.task.HttpRequest;
import com.zq.user.UserInfo;
import com.zq.util.Common;
import com.zq.util.MD5Utils;
import com.zq.util.ShareUtils;
import com.zq.util.Url;

import java.io.File;
import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class HuodongInfoActivity extends Activity {
	LinearLayout l_top;
	/**
	 * Screen width in pixels, set in init before InfoTask runs; every image scale below divides it
	 * by an image width.
	 */
	private int displayWidth;
	private int displayHeight;

	Context context;
	String id;
	String draw_no;
	// 是否参加
	boolean isjoin = true;
	Matrix matrix;
	TextView tv_title;
	TextView tv_join;
	AsyncImageLoader imgloader;
	Button btn_baoming;
	ImageView huodong_jieshao;
	ImageView huodong_xuanchuan;
	RelativeLayout l_layout;
	// 分享需要的banner
	String banner_url = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huodonginfo);

		l_top = (LinearLayout) findViewById(R.id.l_top);
		int androidRelease = Integer.parseInt(android.os.Build.VERSION.SDK);
		if (androidRelease >= android.os.Build.VERSION_CODES.KITKAT) {
			l_top.setVisibility(View.GONE);
		} else {
			l_top.setVisibility(View.GONE);
		}
		init();
	}

	public void init() {
		context = this;

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		displayWidth = dm.widthPixels;
		displayHeight = dm.heightPixels;
		matrix = new Matrix();

		// getExtras() throws if the intent carries no extras.
		id = getIntent().getExtras().getString("id");

		huodong_jieshao = (ImageView) findViewById(R.id.iv_huodongjieshao);
		imgloader = new AsyncImageLoader(context);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_join = (TextView) findViewById(R.id.tv_join);
		btn_baoming = (Button) findViewById(R.id.btn_baoming);
		l_layout = (RelativeLayout) findViewById(R.id.l_layout);

		huodong_xuanchuan = (ImageView) findViewById(R.id.iv_huodongxuanchuan);

		// Runs only after every view field is bound, since onPostExecute writes to tv_title,
		// btn_baoming and both image views.
		InfoTask task = new InfoTask();
		task.execute();
	}

	public void leftbutton(View v) {
		finish();
	}

	public void baoming(View v) {
		// Branches traced: joined with a work number opens the work. Not joined goes to login or
		// registration. The starting state (isjoin true, draw_no null) matches neither branch, so
		// the tap is ignored.
		if (btn_baoming.isEnabled()) {
			// 如果已经参加，查看作品
			if (isjoin && draw_no != null) {
				Intent intent = new Intent(context, HuodongZuopinActivity.class);
				intent.putExtra("draw_no", draw_no);
				startActivity(intent);
			}
			// 未参加时报名
			else if (!isjoin || draw_no != null) {
				// 没登录，跳转到登录
				if (UserInfo.userinfo == null) {
					Intent intent = new Intent(context, LoginActivity.class);
					startActivity(intent);
				}
				// 登录，报名
				else {
					Intent intent = new Intent(context, HuodongRegActivity.class);
					// Request code 200 is what onActivityResult checks to refresh after
					// registration.
					startActivityForResult(intent, 200);
				}
			}

		}
	}

	public void showzuopin(View v) {
		Intent intent = new Intent(context, HuodongZuopinShowActivity.class);
		startActivity(intent);
	}

	public void share(View v) {
		// The title comes from whatever onPostExecute last wrote into tv_title.
		ShareUtils.showShare(context, tv_title.getText().toString(),
				"http://www.share-site.example/index.php?r=share/Math_invited",
				"这是教育局、共青团主办的绘画大赛，孩子动动手就得大奖，赶快下载“宝贝计划”APP参赛吧！", "这是教育局、共青团主办的绘画大赛，孩子动动手就得大奖，赶快下载“宝贝计划”APP参赛吧！", banner_url);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 报名成功回到界面刷新
		if (requestCode == 200) {
			InfoTask task = new InfoTask();
			task.execute();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("huodonginfo");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("huodonginfo");
		MobclickAgent.onResume(this);
	}

	class InfoTask extends AsyncTask<String, Object, String> {

		@Override
		protected String doInBackground(String... arg0) {
			String result = null;
			try {
				// The logged-in user's id goes in as uid; getString can throw JSONException, which
				// is caught below.
				if (UserInfo.userinfo != null) {
					result = HttpRequest.sendGetFormMessage(Url.act_info + "?id=" + id + "&uid="
							+ UserInfo.userinfo.getString("id"), "utf-8");
				} else {
					result = HttpRequest.sendGetFormMessage(Url.act_info + "?id=" + id + "&uid=-1", "utf-8");
				}
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Null after a timeout or JSON error, and onPostExecute then leaves the screen
			// unchanged.
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (result != null) {
					JSONObject jsonObject = new JSONObject(result);
					// 分享时使用的banner
					banner_url = jsonObject.getString("img");

					// 判断banner是否为空，为空的话绑定默认图片大小，并加载默认图片
					File p = new File(Common.PATH + Common.CACHE_PATH, MD5Utils.MD5(jsonObject.getString("img")));
					// A non-null return is used at once below. The callback applies the same width
					// fit to a bitmap it is given later.
					Bitmap bitmap = imgloader.loadBitmap(jsonObject.getString("img"), new AsyncImageLoader.ImageCallback() {

						@Override
						public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
							Matrix matrix = new Matrix();
							// Example: screen width 1080 and bitmap width 540 give scale 2.0, so
							// the view becomes 1080 by twice the bitmap height.
							float scale = (float) displayWidth / (float) imageBitmap.getWidth();
							matrix.postScale(scale, scale);
							huodong_xuanchuan.setImageMatrix(matrix);
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (imageBitmap.getWidth() * scale),
									(int) (imageBitmap.getHeight() * scale));
							huodong_xuanchuan.setLayoutParams(params);
							huodong_xuanchuan.setImageBitmap(imageBitmap);
						}
					});
					if (bitmap != null) {
						Matrix matrix = new Matrix();
						float scale = (float) displayWidth / (float) bitmap.getWidth();
						matrix.postScale(scale, scale);
						huodong_xuanchuan.setImageMatrix(matrix);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (bitmap.getWidth() * scale),
								(int) (bitmap.getHeight() * scale));
						huodong_xuanchuan.setLayoutParams(params);
						huodong_xuanchuan.setImageBitmap(bitmap);
					} else {
						Matrix matrix = new Matrix();
						// With no bitmap yet, the placeholder is treated as 600 pixels wide: 1080
						// / 600 = 1.8. Only the matrix changes and the layout params stay as they
						// were.
						float scale = (float) displayWidth / 600f;
						matrix.postScale(scale, scale);
						huodong_xuanchuan.setImageMatrix(matrix);
						huodong_xuanchuan.setImageResource(R.drawable.bg_demo);
					}
					// The introduction image goes through the same load, fit and placeholder steps
					// as the banner, into huodong_jieshao.
					Bitmap introduction = imgloader.loadBitmap(jsonObject.getString("introduction"), new AsyncImageLoader.ImageCallback() {

						@Override
						public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
							Matrix matrix = new Matrix();
							float scale = (float) displayWidth / (float) imageBitmap.getWidth();
							matrix.postScale(scale, scale);
							huodong_jieshao.setImageMatrix(matrix);
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (imageBitmap.getWidth() * scale),
									(int) (imageBitmap.getHeight() * scale));
							huodong_jieshao.setLayoutParams(params);
							huodong_jieshao.setImageBitmap(imageBitmap);
						}
					});
					if (introduction != null) {
						Matrix matrix = new Matrix();
						float scale = (float) displayWidth / (float) introduction.getWidth();
						matrix.postScale(scale, scale);
						huodong_jieshao.setImageMatrix(matrix);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (introduction.getWidth() * scale), (int) (introduction.getHeight() * scale));
						huodong_jieshao.setLayoutParams(params);
						huodong_jieshao.setImageBitmap(introduction);
					} else {
						Matrix matrix = new Matrix();
						float scale = (float) displayWidth / 600f;
						matrix.postScale(scale, scale);
						huodong_jieshao.setImageMatrix(matrix);
						huodong_jieshao.setImageResource(R.drawable.bg_demo);
					}
					// "st" equal to 1 means sign-up is open; any other value disables the button.
					if (jsonObject.getInt("st") == 1) {
						btn_baoming.setEnabled(true);
					} else {
						btn_baoming.setEnabled(false);
						btn_baoming.setText("活动已结束");
					}
					tv_join.setText("已有" + jsonObject.getString("join") + "人参加");
					tv_title.setText(jsonObject.getString("name"));
					// 如果已经参加，则参加设为true，显示查看我的作品，点击事件跳转到作品查看
					if (jsonObject.getInt("is_join") == 1) {
						isjoin = true;
						// This runs after the "st" check, so with st not 1 and is_join 1 the label
						// reads view-my-work while the button stays disabled.
						btn_baoming.setText("查看我的作品");
						// Saving draw_no here is what lets baoming's first branch open the user's
						// work.
						draw_no = jsonObject.getString("draw_no");
					} else {
						// 未参加，点击时进入报名
						isjoin = false;
					}

				}
			} catch (JSONException e) {
				// Fields already applied above this point stay on screen, and later ones keep
				// their earlier values.
				e.printStackTrace();
			}
		}

	}

}
