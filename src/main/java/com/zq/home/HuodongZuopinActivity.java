/*
 * Shows one contest drawing entry, chosen by the "draw_no" intent extra, and lets the user vote
 * for it or share it. init binds the views, starts a spinning loading overlay and runs InfoTask.
 * InfoTask fetches the entry's details in the background, fills the text fields, the vote button
 * and two images, and then fades the overlay out through overfinished. Voting needs a logged-in
 * UserInfo.userinfo, and ToupiaoTask sends the vote. When the server answers code 0, InfoTask runs
 * again with "0", so the text and counts refresh but the images do not reload.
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
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.zq.util.FileUtils;
import com.zq.util.MD5Utils;
import com.zq.util.ShareUtils;
import com.zq.util.ToastUtils;
import com.zq.util.Url;

import java.io.File;
import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class HuodongZuopinActivity extends Activity {

	Button btn_share,btn_toupiao;
	ImageView iv_zuopin_a, iv_zuopin_b, iv_loading;
	RelativeLayout l_loading, l_layout;
	TextView tv_name, tv_zuopin_name, tv_age, tv_no, tv_dangqiantoupiao,
			tv_paiming;

	/**
	 * kid_img_url is filled by InfoTask from "f_path_kid" and used as the share image, so it stays
	 * null until an image-loading InfoTask has finished.
	 */
	String kid_img_url, draw_no;
	private int displayHeight, displayWidth;
	AsyncImageLoader imgloader;
	/**
	 * matrix scales the iv_zuopin_a image and matrix2 scales the iv_zuopin_b image; both are
	 * fields and are reused by every load.
	 */
	Matrix matrix, matrix2;
	Context context;
	Animation loading_anim;
	LinearLayout l_top;
	/**
	 * Blocks a second vote request while one is pending: it is set true just before ToupiaoTask
	 * starts and cleared in that task's onPostExecute.
	 */
	boolean istoupiao = false;
	
	/**
	 * Title passed to the share dialog.
	 */
	String a_name = "绘画大赛";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.v_zuopin);

		l_top = (LinearLayout) findViewById(R.id.l_top);
		// The top bar is hidden on every API level, since both branches do the same thing.
		if (Integer.parseInt(android.os.Build.VERSION.SDK) >= android.os.Build.VERSION_CODES.KITKAT) {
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
		matrix2 = new Matrix();
		// The launching intent must carry extras holding "draw_no", because getExtras() is
		// dereferenced directly here.
		draw_no = this.getIntent().getExtras().getString("draw_no");
		imgloader = new AsyncImageLoader(context);
		l_loading = (RelativeLayout) findViewById(R.id.l_loading);
		loading_anim = AnimationUtils.loadAnimation(context, R.anim.overloading);
		// The overlay and its rotating spinner are shown before the request starts, so they cover
		// the page until overfinished hides them.
		l_loading.setVisibility(View.VISIBLE);
		iv_loading = (ImageView) findViewById(R.id.iv_loading);
		Animation rotate = AnimationUtils.loadAnimation(context, R.anim.roloading);
		iv_loading.startAnimation(rotate);
		iv_zuopin_a = (ImageView) findViewById(R.id.iv_zuopin_a);
		iv_zuopin_b = (ImageView) findViewById(R.id.iv_zuopin_b);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_zuopin_name = (TextView) findViewById(R.id.tv_zuopin_name);
		tv_age = (TextView) findViewById(R.id.tv_age);
		tv_no = (TextView) findViewById(R.id.tv_no);
		tv_dangqiantoupiao = (TextView) findViewById(R.id.tv_dangqiantoupiao);
		tv_paiming = (TextView) findViewById(R.id.tv_paiming);
		btn_share = (Button) findViewById(R.id.btn_share);
		btn_toupiao = (Button) findViewById(R.id.btn_toupiao);
		l_layout = (RelativeLayout) findViewById(R.id.l_layout);
		// Any argument other than "0" leaves isloadimg true, so this first load also fetches both
		// images.
		new InfoTask().execute("1");
	}

	// 页面动画结束方法
	public void overfinished() {
		l_loading.startAnimation(loading_anim);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				l_loading.setVisibility(View.GONE);
			}

		}, 200);
	}

	/**
	 * Closes the screen; the View parameter lets it serve as a click handler.
	 */
	public void leftbutton(View v) {
		finish();
	}
	
	//投票
	public void toupiao(View v){
		if(!istoupiao){
			if (UserInfo.userinfo == null) {
				Intent intent = new Intent(context, LoginActivity.class);
				startActivity(intent);
			} else {
				istoupiao = true;
				new ToupiaoTask().execute();
			}
		}
	}

	//分享
	public void share(View v){
		ShareUtils.showShare(context, a_name, "http://www2.app.example/index.php?r=share/math&mid=1&id="+draw_no, 
				"这是我的宝宝参加教育局、共青团主办的绘画比赛的作品，快来帮我投一票吧。", "这是我的宝宝参加教育局、共青团主办的绘画比赛的作品，快来帮我投一票吧。", kid_img_url);
		
	}
	
	/**
	 * Sends one vote for draw_no as the current user; doInBackground returns the raw response, or
	 * null on a timeout or a JSON error while reading the user fields.
	 */
	class ToupiaoTask extends AsyncTask<String, Object, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				// user_auth is the MD5 of the password followed by the id, so password "p" with id
				// "7" hashes the string "p7".
				return HttpRequest
						.sendGetFormMessage(
								Url.votes_add
										+ "?user_id="
										+ UserInfo.userinfo.getString("id")
										+ "&user_auth="
										+ MD5Utils.MD5(UserInfo.userinfo
												.getString("password")
												+ UserInfo.userinfo
														.getString("id"))
										+ "&id=" + draw_no, "utf-8");
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Cleared before the result is checked, so a new tap is accepted even when the result
			// is null or cannot be parsed.
			istoupiao = false;
			if (result != null) {
				try {
					ToastUtils.ShowInfoMessage(result);
					JSONObject data = new JSONObject(result);
					ToastUtils.ShowBigToast(context, l_layout,data.getString("msg"),(Activity) context);
					// On code 0, InfoTask runs again with "0" to update the vote count, rank and
					// button state without loading the images again.
					if(data.getInt("code")==0)//刷新本页
						new InfoTask().execute("0");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Loads the entry details; params[0] "0" skips the two images, and any other value loads them.
	 */
	class InfoTask extends AsyncTask<String, Object, String> {
		
		boolean isloadimg = true;

		@Override
		protected String doInBackground(String... params) {
			try {
				if(params[0].equals("0"))
					isloadimg = false;
				// A logged-out user sends -1 as both user_id and user_auth.
				return UserInfo.userinfo!=null
						?HttpRequest
						.sendGetFormMessage(Url.draw_detail
								+ "?user_id="
								+ UserInfo.userinfo.getString("id")
								+ "&user_auth="
								+ MD5Utils.MD5(UserInfo.userinfo
										.getString("password")
										+ UserInfo.userinfo.getString("id"))
								+ "&id=" + draw_no, "utf-8")
						:HttpRequest.sendGetFormMessage(
								Url.draw_detail + "?user_id=-1&user_auth=-1"
										+ "&id=" + draw_no, "utf-8");
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// A null result leaves the fields unchanged, but the overlay is still hidden
				// below.
				if (result != null) {
					final JSONObject data = new JSONObject(result);
					ToastUtils.ShowInfoMessage(result);
					tv_zuopin_name.setText("作品名称：" + data.getString("user_draw_name"));
					tv_name.setText(data.getString("user_name"));
					tv_age.setText(data.getString("age") + "岁");
					tv_no.setText(data.getString("user_no"));
					tv_dangqiantoupiao.setText(data.getString("user_votes"));
					tv_paiming.setText(data.getString("rank"));
					// is_votes 1 keeps the button usable; any other value disables it and relabels
					// it as already voted.
					if(data.getInt("is_votes") == 1)
						btn_toupiao.setEnabled(true);
					else{
						btn_toupiao.setEnabled(false);
						btn_toupiao.setText("您已投票");
					}
					if(isloadimg){
						// Cached images are stored under Common.PATH + Common.CACHE_PATH with the
						// MD5 of the image URL as the file name; a hit is read from disk, and a
						// miss is downloaded through AsyncImageLoader.
						File f_path = new File(Common.PATH + Common.CACHE_PATH, MD5Utils.MD5(data.getString("f_path_pic")));
						if(f_path.exists()){
							Bitmap img = FileUtils.readBitmap(Common.PATH + Common.CACHE_PATH, MD5Utils.MD5(data.getString("f_path_pic")));  
							//调整图片显示屏幕大小
							int width = img.getWidth();  
							int height = img.getHeight();  
							// The factor makes the image as wide as the screen and keeps its
							// aspect ratio: a 540 px wide image on a 1080 px screen gets 2.0 and
							// becomes 1080 px wide.
							float scaleWidth = ((float) displayWidth / width);
							matrix.postScale(scaleWidth, scaleWidth);
							img = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
							iv_zuopin_a.setImageBitmap(img);
						}
						else{
							imgloader.loadBitmap(data.getString("f_path_pic"), new AsyncImageLoader.ImageCallback() {
								@Override
								public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
									//调整图片显示屏幕大小
									int width = imageBitmap.getWidth();  
									int height = imageBitmap.getHeight();  
									float scaleWidth = ((float) displayWidth / width);
									matrix.postScale(scaleWidth, scaleWidth);
									imageBitmap = Bitmap.createBitmap(imageBitmap, 0, 0, imageBitmap.getWidth(), imageBitmap.getHeight(), matrix, true);
									iv_zuopin_a.setImageBitmap(imageBitmap);
								}
							});
							// The placeholder is shown until the loader's callback supplies the
							// downloaded bitmap.
							iv_zuopin_a.setImageResource(R.drawable.bg_demo);
						}
						// Stored here so share can send this image.
						kid_img_url = data.getString("f_path_kid");
						File f_kid = new File(Common.PATH + Common.CACHE_PATH, MD5Utils.MD5(data.getString("f_path_kid")));
						if(f_kid.exists()){
							Bitmap img = FileUtils.readBitmap(Common.PATH + Common.CACHE_PATH, MD5Utils.MD5(data.getString("f_path_kid")));  
							//调整图片显示屏幕大小
							int width = img.getWidth();  
							int height = img.getHeight();  
							float scaleWidth = ((float) displayWidth / width);
							matrix2.postScale(scaleWidth, scaleWidth);
							img = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix2, true);
							iv_zuopin_b.setImageBitmap(img);
						}
						else{
							imgloader.loadBitmap(data.getString("f_path_kid"), new AsyncImageLoader.ImageCallback() {
								@Override
								public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
									iv_zuopin_b.setImageBitmap(imageBitmap);
									//调整图片显示屏幕大小
									int width = imageBitmap.getWidth();  
									int height = imageBitmap.getHeight();  
									float scaleWidth = ((float) displayWidth / width);
									matrix2.postScale(scaleWidth, scaleWidth);
									imageBitmap = Bitmap.createBitmap(imageBitmap, 0, 0, imageBitmap.getWidth(), imageBitmap.getHeight(), matrix2, true);
									iv_zuopin_b.setImageBitmap(imageBitmap);
								}
							});
							iv_zuopin_b.setImageResource(R.drawable.bg_demo);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Called outside the try, so the overlay is hidden even after a JSON error.
			overfinished();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Page name reported to analytics; it matches the one passed to onPageStart in onResume.
		MobclickAgent.onPageEnd("huodongzuopin");  
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("huodongzuopin");  
		MobclickAgent.onResume(this);
	}
}
