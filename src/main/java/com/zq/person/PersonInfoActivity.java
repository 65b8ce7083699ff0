/*
 * Shows the signed-in user's profile screen: nickname, account and a rounded avatar read from the
 * shared UserInfo.userinfo JSON, plus unread badges driven by the counters in Common. Every button
 * handler except repass first checks that the l_layout overlay is hidden, so taps are ignored
 * while an avatar upload is running. Changing the avatar chains activity results: the camera (201)
 * or the gallery (202) feeds the crop request (203). The cropped bitmap is saved under
 * Common.cache_name, shown, and uploaded by updateHeadTask once the user confirms. Returning from
 * the profile-details screen (200) runs LoginTask to refresh UserInfo.userinfo.
 */
package com.zq.person;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;
import com.zq.about.AboutActivity;
import com.zq.kplan.R;
import com.zq.person.xitong.XitongActivity;
import com.zq.person.zixun.ZixunActivity;
import com.zq.task.AsyncImageLoader;
import com.zq.task.HttpRequest;
import com.zq.user.UserInfo;
import com.zq.util.Common;
import com.zq.util.FileUtils;
import com.zq.util.JsonUtils;
import com.zq.util.MD5Utils;
import com.zq.util.ToastUtils;
import com.zq.util.UIUtils;
import com.zq.util.UmengUtils;
import com.zq.util.Url;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonInfoActivity extends Activity{
	Context context;
	
	/**
	 * Doubles as the loading overlay. It is visible only from updateHeadTask.onPreExecute to
	 * onPostExecute, and its visibility gates the click handlers.
	 */
	RelativeLayout l_layout;
	
	TextView tv_name;
	TextView tv_age;
	TextView tv_xitong_count;
	TextView tv_zixun_count;
	
	ImageView iv_logo;
	
	LinearLayout l_top;
	
	AsyncImageLoader imgload;
	
	int width = 0;
	
	Handler handler = new Handler();
	Timer timer = new Timer();
	
	/**
	 * init schedules this once with a 2000 ms delay and no period. It runs on the Timer thread, so
	 * it posts to handler to touch the views on the main thread.
	 */
	TimerTask task = new TimerTask(){

		@Override
		public void run() {
			handler.post(new Runnable(){

				@Override
				public void run() {
					// A count of 0 hides the badge; any other value, for example 3, shows it with
					// the text "3".
					if(Common.unread_xitong == 0)
						tv_xitong_count.setVisibility(View.GONE);
					else
						tv_xitong_count.setVisibility(View.VISIBLE);
					
					if(Common.unread_zixun == 0)
						tv_zixun_count.setVisibility(View.GONE);
					else
						tv_zixun_count.setVisibility(View.VISIBLE);
					
					tv_xitong_count.setText("" + Common.unread_xitong);
					tv_zixun_count.setText("" + Common.unread_zixun);
				}
				
			});
		}
		
	};
	
	@ Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person);
		l_top = (LinearLayout)findViewById(R.id.l_top);
		if(Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.KITKAT){
			l_top.setVisibility(View.GONE);
		}else{
			l_top.setVisibility(View.GONE);
		}
		init();
	}
	
	public void init(){
		context = this;
		
		//头像加载器
		imgload = new AsyncImageLoader(context);
		DisplayMetrics dm = new DisplayMetrics();
		dm = getResources().getDisplayMetrics();
		width = dm.widthPixels;
		
		l_layout = (RelativeLayout)findViewById(R.id.l_layout);
		iv_logo = (ImageView)findViewById(R.id.iv_logo);
		
		tv_name = (TextView)findViewById(R.id.tv_name);
		tv_age = (TextView)findViewById(R.id.tv_age);
		tv_xitong_count = (TextView)findViewById(R.id.tv_xitong_count);
		tv_zixun_count = (TextView)findViewById(R.id.tv_zixun_count);
		// getString throws JSONException when nick, account or user_head is missing. Fields set
		// before the failing key keep their text, and the timer is still scheduled because the
		// catch only logs.
		try {
			tv_name.setText(UserInfo.userinfo.getString("nick"));
			tv_age.setText(UserInfo.userinfo.getString("account"));
			imgload.loadBitmap(UserInfo.userinfo.getString("user_head"), new AsyncImageLoader.ImageCallback(){

				@Override
				public void imageLoaded(Bitmap image, String imageUrl) {
					// A null image means loading failed, and iv_logo is then left as it was.
					if(image != null){
						image = UIUtils.toRoundBitmap(image);
						iv_logo.setImageBitmap(image);
					}
				}
				
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
		timer.schedule(task, 2000);
	}
	
	protected void onResume(){
		super.onResume();
		MobclickAgent.onPageStart("personinfo");
		MobclickAgent.onResume(this);
		
		// Repeats the timer's badge logic so the counts are current each time the screen comes
		// back, without waiting for the timer.
		if(Common.unread_xitong == 0)
			tv_xitong_count.setVisibility(View.GONE);
		else
			tv_xitong_count.setVisibility(View.VISIBLE);
		
		if(Common.unread_zixun == 0)
			tv_zixun_count.setVisibility(View.GONE);
		else
			tv_zixun_count.setVisibility(View.VISIBLE);
		
		tv_xitong_count.setText("" + Common.unread_xitong);
		tv_zixun_count.setText("" + Common.unread_zixun);
	}
	
	protected void onPause(){
		super.onPause();
		MobclickAgent.onPageEnd("personinfo");
		MobclickAgent.onPause(this);
	}
	
	protected void onDestroy(){
		super.onDestroy();
		// Cancelling stops a still-pending task from posting view updates after the activity is
		// gone.
		timer.cancel();
	}
	
	public void camera(View v){
		if(l_layout.getVisibility() != View.VISIBLE){
			new AlertDialog.Builder(context)
			.setTitle("请选择")
			.setItems(Common.Camera_Choice, new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The item index picks the source: 0 takes a photo, 1 picks from the gallery,
					// and 2 only closes the dialog.
					switch(which){
					case 0:
						// The file name is a 14-digit yyyyMMddHHmmss timestamp. It is kept in
						// Common.cache_name because the camera writes to EXTRA_OUTPUT instead of
						// returning data, and onActivityResult has to rebuild the same path.
						SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");  
						Date  date = new Date(System.currentTimeMillis());
						Common.cache_name = formatter.format(date);
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Common.PATH + Common.IMG_PATH,Common.cache_name)));
						startActivityForResult(intent, 201);
						break;
					case 1:
						// The chosen image comes back as request 202, with its Uri in the result
						// Intent's data.
						intent = new Intent(Intent.ACTION_GET_CONTENT);  
						intent.addCategory(Intent.CATEGORY_OPENABLE);  
						intent.setType("image/*");  
						startActivityForResult(intent, 202);
						break;
					case 2:
						dialog.dismiss();
						break;
					}
				}
				
			})
			.show();
		}
	}
	
	/**
	 * Requests a square crop (aspect 1:1) of size×size pixels, with return-data set to true. The
	 * cropped bitmap then comes back in the result extras under "data" with request 203; the
	 * callers here pass 300.
	 */
	private void startPhotoZoom(Uri uri,int size) {  
        Intent intent = new Intent("com.android.camera.action.CROP");  
        intent.setDataAndType(uri, "image/*");  
        // crop为true是设置在开启的intent中设置显示的view可以剪裁  
        intent.putExtra("crop", "true");  
  
        // aspectX aspectY 是宽高的比例  
        intent.putExtra("aspectX", 1);  
        intent.putExtra("aspectY", 1);  
  
        // outputX,outputY 是剪裁图片的宽高  
        intent.putExtra("outputX", size);  
        intent.putExtra("outputY", size);  
        intent.putExtra("return-data", true);  
        startActivityForResult(intent, 203);  
    }  
	
	public void leftbutton(View v){
		if(l_layout.getVisibility() != View.VISIBLE)
			finish();
	}
	
	public void zixun(View v){
		if(l_layout.getVisibility() != View.VISIBLE){
			Intent intent = new Intent(context,ZixunActivity.class);
			startActivity(intent);
		}
	}
	
	public void person(View v){
		if(l_layout.getVisibility() != View.VISIBLE){
			// Started for a result so that on return, whatever the resultCode, onActivityResult
			// runs LoginTask again.
			Intent intent = new Intent(context,GerenxinxiActivity.class);
			startActivityForResult(intent, 200);
		}
	}
	
	public void xitong(View v){
		if(l_layout.getVisibility() != View.VISIBLE){
			Intent intent = new Intent(context,XitongActivity.class);
			startActivity(intent);
		}
	}
	
	public void myhuodong(View v){
		if(l_layout.getVisibility() != View.VISIBLE){
			Intent intent = new Intent(context,WodehuodongActivity.class);
			startActivity(intent);
		}
	}
	public void bisai(View v){
		if(l_layout.getVisibility() != View.VISIBLE){
			Intent intent = new Intent(context,BisaiActivity.class);
			startActivity(intent);
		}
	}
	
	public void shiting(View v){
		if(l_layout.getVisibility() != View.VISIBLE){
			Intent intent = new Intent(context,ShitingActivity.class);
			startActivity(intent);
		}
	}
	
	public void huodong(View v){
		if(l_layout.getVisibility() != View.VISIBLE){
			Intent intent = new Intent(context,GuanzhuhuodongActivity.class);
			startActivity(intent);
		}
	}
	
	public void jigou(View v){
		if(l_layout.getVisibility() != View.VISIBLE){
			Intent intent = new Intent(context,GuanzhujigouActivity.class);
			startActivity(intent);
		}
	}
	
	public void kecheng(View v){
		if(l_layout.getVisibility() != View.VISIBLE){
			Intent intent = new Intent(context,GuanzhukechengActivity.class);
			startActivity(intent);
		}
	}
	
	public void qingchuhuancun(View v){
		if(l_layout.getVisibility() != View.VISIBLE){
			// This runs before the dialog is shown, so it happens whether or not the deletion is
			// confirmed.
			UserInfo.saveAD(context, "");
			new AlertDialog.Builder(context)
			.setTitle("提示")
			.setMessage("确定要清除缓存吗？")
			.setPositiveButton("确定", new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					// Deletes three directories under Common.PATH and then calls
					// FileUtils.initFile. An IOException there is only logged, and the toast is
					// still shown.
					FileUtils.deleteFile(Common.PATH + Common.CACHE_PATH);
					FileUtils.deleteFile(Common.PATH + Common.FILE_PATH);
					FileUtils.deleteFile(Common.PATH + Common.IMG_PATH);
					try {
						FileUtils.initFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
					ToastUtils.ShowBigToast(context, l_layout, "已清除", (Activity)context);
				}
				
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
				
			})
			.show();
		}
	}
	
	public void banben(View v){
		if(l_layout.getVisibility() != View.VISIBLE){
			UmengUtils.checkUpdate(context,true);
		}
	}
	
	public void guanyu(View v){
		if(l_layout.getVisibility() != View.VISIBLE){
			Intent intent = new Intent(context,AboutActivity.class);
			startActivity(intent);
		}
	}
	
	public void exit(View v){
		if(l_layout.getVisibility() != View.VISIBLE)
		new AlertDialog.Builder(context)
		.setTitle("提示")
		.setMessage("确定退出吗？")
		.setPositiveButton("确定", new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Logout resets the push registration, clears the stored user and zeroes all three
				// unread counters, so the badges read 0 on the next refresh.
				XGPushManager.registerPush(context, "");
				UserInfo.Clear(context);
				Common.unread_zixun = 0;
				Common.unread_total = 0;
				Common.unread_xitong = 0;
				// Result code 200 tells the calling activity that the user logged out.
				setResult(200);
				finish();
			}
			
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
			
		})
		.show();
	}
	
	/**
	 * Unlike the other handlers, this one does not check the overlay, so it also opens during an
	 * upload.
	 */
	public void repass(View v){
		Intent intent = new Intent(context, RePassActivity.class);
		startActivity(intent);
	}
	
	public void tishitouxiang(){
		new AlertDialog.Builder(context)
		.setTitle("提示")
		.setMessage("你要使用当前照片做为头像吗？")
		.setPositiveButton("确定", new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				new updateHeadTask().execute();
			}
			
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancelling only swaps the preview for ic_fenlei1. The cropped file stays on disk
				// and nothing is uploaded.
				iv_logo.setImageResource(R.drawable.ic_fenlei1);
				dialog.dismiss();
			}
			
		})
		.show();
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		super.onActivityResult(requestCode, resultCode, data); 
		// Request 200 ignores resultCode, so the login refresh runs even when the details screen
		// was backed out of.
		if(requestCode == 200){
			new LoginTask().execute();
		}else if(requestCode == 201 && resultCode == RESULT_OK){
			startPhotoZoom(Uri.fromFile(new File(Common.PATH + Common.IMG_PATH,Common.cache_name)),300);
		}else if(requestCode == 202){
			// 取消选择时没有返回数据
			if(data != null)
				startPhotoZoom(data.getData(),300);
		}else if(requestCode == 203){
			// A cancelled crop can return null data, and then nothing happens.
			Bundle extras = data != null ? data.getExtras() : null;  
	        if (extras != null) {  
	        	Date  date = new Date(System.currentTimeMillis());
		        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");  
		        // A fresh cache_name replaces the camera's file name, so updateHeadTask uploads
		        // the cropped file rather than the full photo.
		        Common.cache_name = formatter.format(date);
		        
	            Bitmap photo = extras.getParcelable("data");  
	            FileUtils.saveMyBitmap(Common.PATH + Common.IMG_PATH, Common.cache_name, photo);
	            // The square crop is saved first, and only the copy shown on screen is rounded.
	            photo = UIUtils.toRoundBitmap(photo);
	            iv_logo.setImageBitmap(photo);
	            tishitouxiang();
	        }  
		}
	}
	
	//验证用户并获得用户信息
	class LoginTask extends AsyncTask<String,Object,String>{

		/**
		 * Posts the stored account and password back to Url.login. A timeout or a missing JSON key
		 * leaves back null, and onPostExecute then does nothing.
		 */
		@Override
		protected String doInBackground(String... params) {
			String back = null;
			try {
				//发起post请求并获取返回值
				back = HttpRequest.sendPostFormMessage(JsonUtils.loginJson(UserInfo.userinfo.getString("account"), 
						UserInfo.userinfo.getString("password")), Url.login, "utf-8");
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
			} catch (JSONException e) {
			}
			return back;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result != null){
				try {
					JSONObject json = new JSONObject(result);
					// Only code 0 replaces the stored user. Any other code keeps the previous
					// UserInfo.userinfo.
					if(json.getInt("code") == 0)
					{
						//存储返回的登录信息
						UserInfo.saveUserInfo(context, json);
						UserInfo.userinfo = json;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	/**
	 * Uploads the avatar file at Common.PATH + Common.IMG_PATH + cache_name as form field
	 * "zqfile". user_auth is the MD5 of the stored password field followed by the id, so password
	 * "p" and id "7" hash "p7".
	 */
	class updateHeadTask extends AsyncTask<String,Object,String>{

		protected void onPreExecute(){
			super.onPreExecute();
			l_layout.setVisibility(View.VISIBLE);
		}
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				result = HttpRequest.uploadFile(Url.header_set + "?user_id=" + UserInfo.userinfo.getString("id") + 
						"&user_auth=" + MD5Utils.MD5(UserInfo.userinfo.getString("password") + 
								UserInfo.userinfo.getString("id")), "zqfile", Common.PATH + Common.IMG_PATH, Common.cache_name, "png");
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The overlay is hidden before the result is checked, so the handlers are unblocked
			// even when the upload fails or returns null.
			l_layout.setVisibility(View.GONE);
			if(result != null){
				// Shows the raw server response before parsing it; a success toast appears only
				// when code is 0.
				ToastUtils.ShowInfoMessage(result);
				try {
					JSONObject json = new JSONObject(result);
					if(json.getInt("code") == 0){
						ToastUtils.ShowBigToast(context, l_layout, "上传成功", (Activity)context);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
}
