/*
 * Shows the details of one activity, chosen by the "id" intent extra. init binds the views and
 * starts HuodongTask, which fetches the activity JSON in the background. Its onPostExecute fills
 * the text views, loads the banner and logo images, and sets the join and favourite flags. The
 * parsed JSON is kept in huodonginfo, which baoming and jigou read later, so those handlers rely
 * on that fetch having finished. The favourite icon runs focusTask, and a sign-up result of 200
 * re-runs HuodongTask so the join state is reloaded.
 */
package com.zq.huodong;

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
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zq.home.huodong.YuyueHuodongActivity;
import com.zq.home.login.LoginActivity;
import com.zq.kplan.R;
import com.zq.org.JigouActivity;
import com.zq.task.AsyncImageLoader;
import com.zq.task.HttpRequest;
import com.zq.user.UserInfo;
import com.zq.util.MD5Utils;
import com.zq.util.ShareUtils;
import com.zq.util.ToastUtils;
import com.zq.util.UIUtils;
import com.zq.util.Url;

import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class HuodongXiangxiActivity extends Activity{
	
	ImageView iv_xuanchuan,iv_logo,iv_focus,iv_loading;
	TextView tv_huodong,tv_xuexiao,tv_shijian,tv_jiezhi,tv_feiyong,tv_didian,tv_type,tv_renshu,tv_age;
	WebView webView;
	
	Context context;
	String id;
	String base_url = "http://www2.activity-site.example";
	LinearLayout l_top;
	RelativeLayout l_loading,l_layout;
	JSONObject huodonginfo;//活动信息
	Button btn_baoming;
	/**
	 * isjoin and isfocus copy the server's is_join and focus fields and decide the sign-up button
	 * text and the favourite icon.
	 */
	boolean isjoin = false,isfocus = false,isshoucang = false;
	String banner_url,logo_url;//海报，logo
	/**
	 * Screen width in pixels, used as the target width when scaling the banner image.
	 */
	int screen_width;
	Handler handler = new Handler();
	AsyncImageLoader imgloader;
	Animation loading_anim;
	String content1,content2,cid;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v_huodongxiangxi);
		
		l_top = (LinearLayout)findViewById(R.id.l_top);
        // Both branches hide the top bar, so it is hidden on every SDK level.
        if(Integer.parseInt(Build.VERSION.SDK)>=Build.VERSION_CODES.KITKAT){
        	
        	l_top.setVisibility(View.GONE);
        	
        }else{
        	l_top.setVisibility(View.GONE);
        }
		
		init();
	}
	
	public void init(){
		context = this;
		DisplayMetrics dm=new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(dm);  
		screen_width=dm.widthPixels;
		imgloader = new AsyncImageLoader(context);
		
		// getExtras() must not be null here, and "id" picks the activity that HuodongTask
		// requests.
		id = getIntent().getExtras().getString("id");
		cid = getIntent().getExtras().getString("cid");
		
		l_loading = (RelativeLayout)findViewById(R.id.l_loading);
		// loading_anim is played on the overlay when loading ends, while the rotate animation
		// spins the indicator during the fetch.
		loading_anim = AnimationUtils.loadAnimation(context,R.anim.overloading);
		l_loading.setVisibility(View.VISIBLE);
		iv_loading = (ImageView)findViewById(R.id.iv_loading);
		Animation rotate = AnimationUtils.loadAnimation(context, R.anim.roloading);
		iv_loading.startAnimation(rotate);
		
		iv_logo = (ImageView)findViewById(R.id.iv_logo);
		tv_huodong = (TextView)findViewById(R.id.tv_huodong);
		tv_xuexiao = (TextView)findViewById(R.id.tv_xuexiao);
		tv_type = (TextView)findViewById(R.id.tv_type);
		tv_renshu = (TextView)findViewById(R.id.tv_renshu);
		iv_xuanchuan = (ImageView)findViewById(R.id.iv_xuanchuan);
		tv_age = (TextView)findViewById(R.id.tv_age);
		tv_didian = (TextView)findViewById(R.id.tv_didian);
		tv_shijian = (TextView)findViewById(R.id.tv_shijian);
		tv_jiezhi = (TextView)findViewById(R.id.tv_jiezhi);
		tv_feiyong = (TextView)findViewById(R.id.tv_feiyong);
		webView = (WebView)findViewById(R.id.webview);
		iv_focus = (ImageView)findViewById(R.id.iv_focus);
		btn_baoming = (Button)findViewById(R.id.btn_baoming);
		l_layout = (RelativeLayout)findViewById(R.id.l_layout);

		// The fetch starts only after every view is bound, because onPostExecute writes into those
		// views.
		HuodongTask task = new HuodongTask();
        task.execute();
	}
	
	/**
	 * Plays the exit animation on the loading overlay and hides it 200 ms later, so the animation
	 * has time to run. HuodongTask calls this after each completion, including a failed fetch.
	 */
	public void overfinished(){
		l_loading.startAnimation(loading_anim);
		new Handler().postDelayed(new Runnable(){
			public void run() {
				l_loading.setVisibility(View.GONE);
			}
		}, 200);
	}
	
	/**
	 * An activity already joined only shows a toast, and a signed-out user goes to login.
	 * Otherwise the sign-up screen opens with the activity id and cid taken from huodonginfo,
	 * under request code 200, which onActivityResult checks.
	 */
	public void baoming(View v){
		if(isjoin){
			ToastUtils.ShowToast(context, "活动已参加");
		}else{
			if(UserInfo.userinfo==null){//未登录
				Intent intent = new Intent(context,LoginActivity.class);
				startActivity(intent);
			}else{
			Intent intent = new Intent(context,YuyueHuodongActivity.class);
			try {
				intent.putExtra("activity_id", huodonginfo.getString("id"));
				intent.putExtra("cid", huodonginfo.getString("cid"));
				startActivityForResult(intent, 200);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			}
		}
	}
	
	/**
	 * 收藏
	 * @param v
	 */
	public void shoucang(View v){
		// Login is checked first because focusTask reads the user's id and password from
		// UserInfo.userinfo.
		if(UserInfo.userinfo==null){//未登录
		  Intent intent = new Intent(context,LoginActivity.class);
		  startActivity(intent);
		}else{
		  new focusTask().execute();
		}
	}
	
    /**
     * 分享
     * @param v
     */
    public void share(View v){
    	
    	// Both share texts start with the organisation name that HuodongTask stored in content1
    	// and content2. The share link carries this activity's id, and banner_url is passed as the
    	// image.
    	String text1 = content1+"举办的这个活动挺有意思的，可能适合你的孩子，快来看看吧！";
    	String text2 = content2+"举办的"+tv_huodong.getText().toString()+"挺有意思的，快来报名参加吧！";
		ShareUtils.showShare(context,
				tv_huodong.getText().toString(),
				"http://www2.activity-site.example/index.php?r=share/activities&id="+id, 
				text1,
				text2,
				banner_url);
		
	}
    
	public void leftbutton(View v){
		finish();
	}
	public void jigou(View v){
		
		Intent intent = new Intent(context,JigouActivity.class);
		// optString gives an empty string instead of throwing when "cid" is absent.
		intent.putExtra("id", huodonginfo.optString("cid"));
		context.startActivity(intent);
	}
	
	/**********活动信息查询***************/
    class HuodongTask extends AsyncTask<String, Object, String>
    {
        @Override
        protected String doInBackground(String... params) {
        	try {
        		// A signed-in user sends their own id as uid, and a signed-out user sends -1. The
        		// response's is_join and focus fields are read in onPostExecute.
        		if(UserInfo.userinfo!=null){
        		return HttpRequest.sendGetFormMessage(Url.activity_detail+"?id="+id+"&uid="+UserInfo.userinfo.getString("id"),"utf-8");
        		}else{
        		return HttpRequest.sendGetFormMessage(Url.activity_detail+"?id="+id+"&uid="+"-1","utf-8");
        		}
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
        	// A timeout or JSON error returns null, and onPostExecute then skips all parsing and
        	// only dismisses the overlay.
        	return null;
        }
        @Override
        protected void onPostExecute(String result) {
        	super.onPostExecute(result);
        	try {
        		if(result!=null){
        			ToastUtils.ShowInfoMessage(result);
        			JSONObject json = new JSONObject(result);
        			huodonginfo = json;
        			tv_huodong.setText(json.getString("name"));
        			tv_xuexiao.setText(json.getString("org_name"));
        			// type is 1-based: a type of 1 selects element 0 of the huodong_type array, so
        			// the value must lie between 1 and the array length.
        			tv_type.setText(getResources().getStringArray(R.array.huodong_type)[json.getInt("type")-1]);
        			tv_renshu.setText("已有"+json.getString("joins")+"人参加");
        			tv_age.setText(json.getString("age_s")+"-"+json.getString("age_e")+"岁宝宝");
        			tv_didian.setText(json.getString("address"));
        			tv_shijian.setText(json.getString("time_s")+" 至 "+json.getString("time_e"));
        			tv_jiezhi.setText(json.getString("deadline"));
        			tv_feiyong.setText(json.getString("fee"));
        			//下载banner图片
        			Bitmap bitmap = imgloader.loadBitmap(json.getString("img"), new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
							if(imageBitmap!=null){
								Matrix matrix = new Matrix(); 
								// The scale fits the image to the screen width. For example, a 540
								// px wide image on a 1080 px screen gives 2.0, so the view becomes
								// 1080 wide and twice the image height.
								float mscale = (float)screen_width/imageBitmap.getWidth();
								matrix.postScale(mscale, mscale); //长和宽放大缩小的比例
								iv_xuanchuan.setImageMatrix(matrix); 
								iv_xuanchuan.setLayoutParams(new LinearLayout.LayoutParams((int)(imageBitmap.getWidth()*mscale),(int)(imageBitmap.getHeight()*mscale)));   //布局参数，包括宽度，高度等
								iv_xuanchuan.setImageBitmap(imageBitmap);
							}
						}
					});
        			if(bitmap!=null){
						Matrix matrix = new Matrix(); 
						float mscale = (float)screen_width/bitmap.getWidth();
						matrix.postScale(mscale, mscale); //长和宽放大缩小的比例
						iv_xuanchuan.setImageMatrix(matrix); 
						iv_xuanchuan.setLayoutParams(new LinearLayout.LayoutParams((int)(bitmap.getWidth()*mscale),(int)(bitmap.getHeight()*mscale)));   //布局参数，包括宽度，高度等
						iv_xuanchuan.setImageBitmap(bitmap);
        			}else{
        				Matrix matrix = new Matrix(); 
						// With no bitmap yet, the bg_demo placeholder is scaled as if it were 600
						// px wide; on a 1080 px screen that is 1.8.
						float mscale = (float)screen_width/600;
						matrix.postScale(mscale, mscale); 
						iv_xuanchuan.setImageMatrix(matrix); 
						iv_xuanchuan.setImageResource(R.drawable.bg_demo);
        			}
        			// banner_url is kept for share(), which sends it as the share image.
        			banner_url = json.getString("img");
        			logo_url = json.getString("logo_url");
        			//下载logo图片
        			imgloader.loadBitmap(logo_url, new AsyncImageLoader.ImageCallback() {
        				@Override
        				public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
        					// The logo is cropped round before display; this callback has no null
        					// check, unlike the banner callback.
        					Bitmap newbitmap = UIUtils.toRoundBitmap(imageBitmap);
        					iv_logo.setImageBitmap(newbitmap);
        				}
        			});
        			
					// The description HTML is rendered against base_url, so relative links and
					// images inside it resolve to that host.
					webView.loadDataWithBaseURL(base_url, json.getString("desc"), "text/html", "UTF-8",null);
					if(json.getInt("is_join")==1){
						isjoin = true;
						btn_baoming.setText("已参加");
					}else{
						isjoin = false;
						btn_baoming.setText("立即报名");
					}
					if(json.getInt("focus")==1){
						isfocus = true;
						iv_focus.setImageResource(R.drawable.ic_shoucang3);
					}else{
						isfocus = false;
						iv_focus.setImageResource(R.drawable.ic_shoucang4);
					}
					content1=json.getString("org_name");
					content2=json.getString("org_name");
        		}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// This call sits outside the try, so the overlay is dismissed even when parsing throws
			// part-way.
			overfinished();
        }
    }

    /***************取消或添加关注***************/
    class focusTask extends AsyncTask<String, Object, String>
    {
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		isshoucang=true;
    	}
        @Override
        protected String doInBackground(String... params) {
        	try {
        		// user_auth is the MD5 of the stored password followed by the user id. The same
        		// request is sent both to add and to remove a favourite.
        		return HttpRequest.sendGetFormMessage(Url.activities_collect+"?id="+id+"&user_id="+UserInfo.userinfo.getString("id")+
        				"&user_auth="+MD5Utils.MD5(UserInfo.userinfo.getString("password")+UserInfo.userinfo.getString("id")),
        				"utf-8");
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
        	if(result!=null){
        		try {
					JSONObject json = new JSONObject(result);
					// Only code 0 flips isfocus and swaps the icon; any other code leaves the
					// local state as it was.
					if(json.getInt("code")==0){
						if(!isfocus){
							iv_focus.setImageResource(R.drawable.ic_shoucang3);
							isfocus = true;
						}else{
							iv_focus.setImageResource(R.drawable.ic_shoucang4);
							isfocus = false;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
        	}else{
				// A null result, from a timeout or JSON error in doInBackground, only shows an
				// info message.
				ToastUtils.ShowInfoMessage("null");
        	}
        }
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {//当待转页面关闭时执行此代码
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 200 ending with result 200 triggers a reload, which refreshes is_join after
		// a sign-up.
		if(requestCode==200&&resultCode==200){
			HuodongTask task = new HuodongTask();
	        task.execute();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The page name matches the one passed to onPageStart in onResume, so the two calls
		// bracket each visible period of this screen.
		MobclickAgent.onPageEnd("huodongxiangxi"); 
	    MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("huodongxiangxi");
		MobclickAgent.onResume(this);
	}
	
}
