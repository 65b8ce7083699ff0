/*
 * Shows the detail screen of one product, identified by the "id" extra together with its
 * organization "cid". init binds the views and starts ProductTask and TeacherTask. ProductTask
 * fills the name, logo, age range, rating, prices and HTML detail, sets isfocus from the server,
 * and removes the loading overlay. TeacherTask fills the list that the teacher grid adapter reads.
 * The View-taking handlers open the booking, review, organization or login screens, toggle the
 * favourite through focusTask, or build share text from fields ProductTask has loaded.
 */
package com.zq.product;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zq.home.login.LoginActivity;
import com.zq.kplan.R;
import com.zq.org.JigouActivity;
import com.zq.org.TeacherInfoActivity;
import com.zq.org.TeacherListAdapter3;
import com.zq.task.AsyncImageLoader;
import com.zq.task.HttpRequest;
import com.zq.user.UserInfo;
import com.zq.util.MD5Utils;
import com.zq.util.ShareUtils;
import com.zq.util.ToastUtils;
import com.zq.util.UIUtils;
import com.zq.util.Url;
import com.zq.view.zqGridView;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductActivity extends Activity {

	LinearLayout l_top;
	
	Context context;
	AsyncImageLoader imgloader;
	
	/**
	 * Base URL handed to the WebView so relative links and images inside the product's HTML detail
	 * resolve against it.
	 */
	String base_url = "http://www.courses.example";
	String id,cid;
	String logo_url;
	/**
	 * Both are set from "c_b_name" in ProductTask; until a response is parsed they are null, and
	 * string concatenation in share() then writes "null" into the text.
	 */
	String content1,content2;
	ImageView iv_logo,iv_focus,iv_shoucang;
	TextView tv_kecheng,tv_xuexiao,tv_addr,tv_xianjia,tv_yuanjia,tv_pingfen_count;
	ImageView iv_huodong,iv_youhui,iv_shiting;
	RatingBar rb_pingfen;
	WebView webview;
	zqGridView gridview;
	TeacherListAdapter3 teacher_adapter;
	List<JSONObject> list = new ArrayList<JSONObject>();
	
	RelativeLayout l_loading,l_layout;
	ImageView iv_loading;
	Animation loading_anim;
	
	boolean isshoucang = false;
	/**
	 * Tracks whether the product is favourited: first taken from the server's "focus" flag, then
	 * flipped by focusTask each time the server answers with code 0.
	 */
	boolean isfocus;
	
	LinearLayout r_xianjia,r_yuanjia,l_baojia;
	View v_line;
	
	Handler handler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v_kechengxiangqing);
		l_top = (LinearLayout)findViewById(R.id.l_top);
		if (Integer.parseInt(android.os.Build.VERSION.SDK)>=android.os.Build.VERSION_CODES.KITKAT) {
			l_top.setVisibility(View.GONE);
		}else {
			l_top.setVisibility(View.GONE);
		}
		init();
	}
	
	
	public void init(){
		context = this;
		imgloader = new AsyncImageLoader(context);
		// Both extras are read unchecked; a launch without extras throws here.
		id = this.getIntent().getExtras().getString("id");
		cid = this.getIntent().getExtras().getString("cid");
		
		l_loading = (RelativeLayout)findViewById(R.id.l_loading);
		loading_anim = AnimationUtils.loadAnimation(context, R.anim.overloading);
		l_loading.setVisibility(View.VISIBLE);
		iv_loading = (ImageView)findViewById(R.id.iv_loading);
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.roloading);
		iv_loading.startAnimation(anim);
		
		iv_logo = (ImageView)findViewById(R.id.iv_logo);
		tv_kecheng = (TextView)findViewById(R.id.tv_kecheng);
		tv_xuexiao = (TextView)findViewById(R.id.tv_xuexiao);
		tv_addr = (TextView)findViewById(R.id.tv_addr);
		iv_shoucang = (ImageView)findViewById(R.id.iv_shoucang);
		iv_huodong = (ImageView)findViewById(R.id.iv_huodong);
		iv_youhui = (ImageView)findViewById(R.id.iv_youhui);
		iv_shiting = (ImageView)findViewById(R.id.iv_shiting);
		tv_yuanjia = (TextView)findViewById(R.id.tv_yuanjia);
		tv_xianjia = (TextView)findViewById(R.id.tv_xianjia);
		rb_pingfen = (RatingBar)findViewById(R.id.rb_pingfen);
		tv_pingfen_count = (TextView)findViewById(R.id.tv_pingfen_count);
		webview = (WebView)findViewById(R.id.webview);
		iv_focus = (ImageView)findViewById(R.id.iv_focus);
		l_layout = (RelativeLayout)findViewById(R.id.l_layout);
		r_yuanjia = (LinearLayout)findViewById(R.id.r_yuanjia);
		r_xianjia = (LinearLayout)findViewById(R.id.r_xianjia);
		l_baojia = (LinearLayout)findViewById(R.id.l_baojia);
		v_line = findViewById(R.id.v_line);
		
		//老师
		gridview = (zqGridView)findViewById(R.id.gridview);
		teacher_adapter = new TeacherListAdapter3(context, list, gridview);
		gridview.setAdapter(teacher_adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				Intent intent = new Intent(context, TeacherInfoActivity.class);
				try {
					// Here the grid position indexes list directly, with no offset.
					intent.putExtra("id", list.get(position).getString("id"));
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		// Only ProductTask dismisses the loading overlay, so the teacher grid fills on its own
		// schedule, independent of the overlay.
		new ProductTask().execute();
		new TeacherTask().execute();
	}
	
	public void overfinished(){
		// Called once per ProductTask completion; the 200 ms delay lets loading_anim play before
		// the overlay is hidden.
		l_loading.startAnimation(loading_anim);
		new android.os.Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				l_loading.setVisibility(View.GONE);
			}
		}, 200);
	}

	//试听
	public void shiting(View v){
		// A logged-out user is sent to the login screen; otherwise the booking screen receives the
		// user id, this product id and the organization id.
		if (UserInfo.userinfo==null) {
			Intent intent = new Intent(context, LoginActivity.class);
			startActivity(intent);
		}else {
			Intent intent = new Intent(context, YuyueActivity.class);
			try {
				intent.putExtra("uid", UserInfo.userinfo.getString("id"));
				intent.putExtra("pid",id);
				intent.putExtra("cid",cid);
				startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	//购买
	public void buy(View v){
		// Purchase is not wired to any request; it only shows a large toast saying online purchase
		// is not offered for now.
		ToastUtils.ShowBigToast(context, l_layout, "暂不提供线上购买", (Activity)context);
	}
	//评价
	public void pingjia(View v){
		Intent intent = new Intent(context, PingjiaActivity.class);
		intent.putExtra("cid", cid);
		intent.putExtra("pid", id);
		startActivity(intent);
	}
	//左上角
	public void leftbutton(View v){
		finish();
	};
	//进入机构主页
	public void jigou(View v){
		Intent intent = new Intent(context, JigouActivity.class);
		intent.putExtra("id", cid);
		context.startActivity(intent);
	}
	
	//收藏
	public void shoucang(View v){
		// Same login guard as shiting; focusTask reads the user's id and password, so it must only
		// run with a logged-in user.
		if(UserInfo.userinfo==null){
			Intent intent = new Intent(context, LoginActivity.class);
			startActivity(intent);
		}else{
			new focusTask().execute();
		}
	};
	public void share(View v){
		// Both texts start with the school name shown on screen and the "c_b_name" category; text2
		// also inserts the course name. The shared link points at the share page for this product
		// id.
		String text1 = tv_xuexiao.getText().toString()+"的这个"+content1+"课挺不错的，快来看卡吧！";
		String text2 = tv_xuexiao.getText().toString()+"的"+tv_kecheng.getText().toString()+"这个"+content2+"课挺不错的，快来看卡吧！";
		ShareUtils.showShare(context, tv_kecheng.getText().toString(), "http://www.courses.example/index.php?r=share/product&id="+id, 
				text1, text2, logo_url);
	};
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("product");
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("product");
		MobclickAgent.onResume(this);
	}
	
	
	//产品内容
	class ProductTask extends AsyncTask<String, Object, String>{
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				// uid=-1 is sent when no user is logged in, so the detail can be requested either
				// way.
				if(UserInfo.userinfo!=null){
					result = HttpRequest.sendGetFormMessage(Url.product_detail+"?id="+id+"&uid="+UserInfo.userinfo.getString("id"), "utf-8");
				}else{
					result = HttpRequest.sendGetFormMessage(Url.product_detail+"?id="+id+"&uid=-1", "utf-8");
				}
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
			try {
				if (result!=null) {
					ToastUtils.ShowInfoMessage(result);
					JSONObject json = new JSONObject(result);
					tv_kecheng.setText(json.getString("name"));
					// The logo loads asynchronously and is cropped into a round bitmap in the
					// callback, which may run after the rest of the fields are filled.
					imgloader.loadBitmap(json.getString("logo_url"), new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap image, String imageUrl) {
							Bitmap bmp = UIUtils.toRoundBitmap(image);
							iv_logo.setImageBitmap(bmp);
						}
					});
					logo_url = json.getString("logo_url");
					tv_xuexiao.setText(json.getString("org_name"));
					tv_addr.setText("适合年龄段："+json.getString("age_s")+"-"+json.getString("age_e")+"岁");
					// optDouble falls back to 0 when "score_avg" is missing, while the surrounding
					// getString/getInt calls throw, abandoning the remaining fields and leaving
					// those views unset.
					rb_pingfen.setRating((float) json.optDouble("score_avg", 0));
					tv_pingfen_count.setText(json.getString("score_comment")+"人评价");
					tv_xianjia.setText(json.getString("dis_price"));
					tv_yuanjia.setText("￥"+json.getString("price"));
					webview.loadDataWithBaseURL(base_url, json.getString("detail"), "text/html", "UTF-8", null);
					if (json.getInt("focus")==1) {
						iv_focus.setImageResource(R.drawable.ic_shoucang3);
						isfocus = true;
					}else {
						iv_focus.setImageResource(R.drawable.ic_shoucang4);
						isfocus = false;
					}
					// Picks one of three price layouts: is_disprice 0 with price "0" shows only
					// the quote panel; is_disprice 0 with any other price shows only the original
					// price; any other is_disprice shows both prices with the divider line.
					if (json.getInt("is_disprice")==0&&json.getString("price").equals("0")) {
						r_xianjia.setVisibility(View.GONE);
						r_yuanjia.setVisibility(View.GONE);
						v_line.setVisibility(View.GONE);
						l_baojia.setVisibility(View.VISIBLE);
					}else if (json.getInt("is_disprice")==0) {
						r_yuanjia.setVisibility(View.VISIBLE);
						v_line.setVisibility(View.GONE);
						r_xianjia.setVisibility(View.GONE);
						l_baojia.setVisibility(View.GONE);
					}else {
						r_yuanjia.setVisibility(View.VISIBLE);
						v_line.setVisibility(View.VISIBLE);
						r_xianjia.setVisibility(View.VISIBLE);
						l_baojia.setVisibility(View.GONE);
					}
					
					content1 = json.getString("c_b_name");
					content2 = json.getString("c_b_name");
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Placed outside the try so the overlay is dismissed even when the request failed or
			// the JSON did not parse.
			overfinished();
		}
		
	}
	
	
	class TeacherTask extends AsyncTask<String, Object, String>{
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				// Results are appended without clearing, which relies on this task running once
				// per init.
				result = HttpRequest.sendGetFormMessage(Url.product_teacher_info+"?id="+id, "utf-8");
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result!=null) {
				try {
					JSONArray array = new JSONArray(result);
					for (int i = 0; i < array.length(); i++) {
						list.add(array.getJSONObject(i));
					}
					teacher_adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
	};
	
	//课程收藏
	class focusTask extends AsyncTask<String, Object, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isshoucang = true;
		}
		@Override
		protected String doInBackground(String... params) {
			try {
				// user_auth is the MD5 of the stored password followed by the user id; the same
				// request is used to add and to remove the favourite.
				return HttpRequest.sendGetFormMessage(Url.product_collect+"?id="+id+"&user_id="+UserInfo.userinfo.getString("id")+
				"&user_auth="+MD5Utils.MD5(UserInfo.userinfo.getString("password")+UserInfo.userinfo.getString("id")), "utf-8");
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
			if (result!=null) {
				try {
					JSONObject json = new JSONObject(result);
					// On code 0 the icon and isfocus are flipped from their local value rather
					// than re-read from the server; any other code leaves them unchanged.
					if (json.getInt("code")==0) {
						if (!isfocus) {
							iv_focus.setImageResource(R.drawable.ic_shoucang3);
							isfocus = true;
						}else {
							iv_focus.setImageResource(R.drawable.ic_shoucang4);
							isfocus = false;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}else {
				ToastUtils.ShowInfoMessage("null");
			}
		}
	}
	
	
	
	
	class YuyueTask extends AsyncTask<String, Object, String> {
		@Override
		protected String doInBackground(String... params) {
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}
	
	
	
}
