/*
 * Shows a detail page for one jigou whose id arrives as the "id" intent extra. init binds the
 * views and adapters, starts a loading overlay, then fires six AsyncTasks that each fetch one JSON
 * section (the jigou detail plus the guwen, huodong, kecheng, message and teacher lists) and fill
 * it in on the UI thread. Each task sets its own finished flag before parsing, and overfinished
 * hides the overlay only once all six flags are set; isloading reads the same flags to block some
 * navigation until then. focusTask toggles the collected state through a separate request.
 */
package com.zq.org;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zq.home.login.LoginActivity;
import com.zq.huodong.HuodongXiangxiActivity;
import com.zq.kplan.R;
import com.zq.product.PingjiaActivity;
import com.zq.product.ProductActivity;
import com.zq.product.ZixunActivity;
import com.zq.task.AsyncImageLoader;
import com.zq.task.HttpRequest;
import com.zq.user.UserInfo;
import com.zq.util.MD5Utils;
import com.zq.util.ShareUtils;
import com.zq.util.ToastUtils;
import com.zq.util.UIUtils;
import com.zq.util.Url;
import com.zq.view.zqListView;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JigouActivity extends Activity {
	/**
	 * Backing lists shared with the adapters built in init; the tasks only append to them and then
	 * call notifyDataSetChanged, and the click listeners index them by list position.
	 */
	List<JSONObject> guwen_list=new ArrayList<JSONObject>();
	List<JSONObject> huodong_list=new ArrayList<JSONObject>();
	List<JSONObject> kecheng_list=new ArrayList<JSONObject>();
	List<JSONObject>message_list=new ArrayList<JSONObject>();
	List<JSONObject> teacher_list=new ArrayList<JSONObject>();
	List<JSONObject> xuexiao_list=new ArrayList<JSONObject>();
	TeacherListAdapter guwen_adapter;
	HuodongListAdapter huodong_adapter;
	KechengListAdapter kecheng_adapter;
	MessageAdapter message_adapter;
	TeacherListAdapter2 teacher_adapter;
	FenxiaoAdapter xuexiao_adapter;
	/**
	 * Id of the jigou being shown, read from the "id" extra in init and appended to every request
	 * URL and passed on to the screens opened from here.
	 */
	String cid;
	Context context;
	TextView tv_kecheng,tv_dizhi,tv_des,tv_pinglun;
	TextView tv_avg;
	TextView tv_pingjiacount;
	RatingBar rt_avg;
	zqListView listguwen,listhuodong,listkecheng,listmessage,listteacher,listxuexiao;
	ImageView iv_xuanchuan,iv_logo,iv_focus;
	LinearLayout l_guwen,l_huodong,l_kecheng,l_message,l_teacher,l_xuexiao;
	AsyncImageLoader imgload;
	int screen_width;
	/**
	 * Mirrors the collected state: set from the "facus" field of the detail response and flipped
	 * by focusTask on each success, and it chooses which focus icon is shown.
	 */
	boolean isfocus=false;
	RelativeLayout l_loading;
	Animation loading_anim;
	/**
	 * One flag per startup task, each set at the start of that task's onPostExecute whether or not
	 * the response was usable; isloading and overfinished both test the same six (istask7_finished
	 * is not among them).
	 */
	boolean isjigou_finished=false,isguwen_finished=false,ishuodong_finished=false,iskecheng_finished=
			false,ismessage_finished=false,isteacher_finished=false,istask7_finished=false;
	/**
	 * Kept from the detail response; share uses banner_url as the share image and the huodong
	 * click handler passes logo_url on.
	 */
	String banner_url,logo_url;
	ScrollView s_jigou;
	/**
	 * Course names gathered by kechengTask for the share text; content1 holds up to three names
	 * and content2 up to four, joined with 、, and both stay empty until that task finishes.
	 */
	String content1="",content2="";
	boolean isshoucang=false;
	ImageView iv_loading;
	LinearLayout l_top;
	Handler handler=new Handler();
	/**
	 * Inflates the layout and hides the l_top bar on every SDK level before handing off to init.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xuexiao_xiangxi);
		l_top=(LinearLayout)findViewById(R.id.l_top);
		if(Integer.parseInt(Build.VERSION.SDK)>=Build.VERSION_CODES.KITKAT){
			l_top.setVisibility(View.GONE);
		}
		else{
			l_top.setVisibility(View.GONE);
		}
		init();
	}
	/**
	 * Must run before any task: it assigns context, screen_width, imgload and cid, which the tasks
	 * read, and creates each adapter over its list before the tasks append to those lists.
	 */
	public void init(){
		context=this;
		//获取分辨率
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		screen_width=dm.widthPixels;
		imgload=new AsyncImageLoader(context);
		// getExtras() is dereferenced directly, so the launching intent must carry extras with an
		// "id" string.
		cid=getIntent().getExtras().getString("id");
		s_jigou=(ScrollView)findViewById(R.id.s_jigou);
		iv_xuanchuan=(ImageView)findViewById(R.id.iv_xuanchuan);
		iv_logo=(ImageView)findViewById(R.id.iv_logo);
		tv_kecheng=(TextView)findViewById(R.id.tv_kecheng);
		tv_dizhi=(TextView)findViewById(R.id.tv_dizhi);
		tv_des=(TextView)findViewById(R.id.tv_des);
		tv_pinglun=(TextView)findViewById(R.id.tv_pinglun);
		tv_avg=(TextView)findViewById(R.id.tv_avg);
		rt_avg=(RatingBar)findViewById(R.id.rt_avg);
		tv_pingjiacount=(TextView)findViewById(R.id.tv_pingjiacount);
		listguwen=(zqListView)findViewById(R.id.listguwen);
		guwen_adapter=new TeacherListAdapter(context, guwen_list,listguwen);
		listguwen.setAdapter(guwen_adapter);
		listhuodong=(zqListView)findViewById(R.id.listhuodong);
		huodong_adapter=new HuodongListAdapter(context, huodong_list);
		listhuodong.setAdapter(huodong_adapter);
		listkecheng=(zqListView)findViewById(R.id.listkecheng);
		kecheng_adapter=new KechengListAdapter(context, kecheng_list);
		listkecheng.setAdapter(kecheng_adapter);
		listmessage=(zqListView)findViewById(R.id.listnewmessage);
		message_adapter=new MessageAdapter(context, message_list,listmessage);
		listmessage.setAdapter(message_adapter);
		listteacher=(zqListView)findViewById(R.id.listteacher);
		teacher_adapter=new TeacherListAdapter2(context, teacher_list,listteacher);
		listteacher.setAdapter(teacher_adapter);
		listxuexiao=(zqListView)findViewById(R.id.listxuexiao);
		xuexiao_adapter=new FenxiaoAdapter(context, xuexiao_list,listxuexiao);
		listxuexiao.setAdapter(xuexiao_adapter);
		l_guwen=(LinearLayout)findViewById(R.id.l_guwen);
		l_huodong=(LinearLayout)findViewById(R.id.l_huodong);
		l_kecheng=(LinearLayout)findViewById(R.id.l_kecheng);
		l_message=(LinearLayout)findViewById(R.id.l_message);
		l_teacher=(LinearLayout)findViewById(R.id.l_teacher);
		l_xuexiao=(LinearLayout)findViewById(R.id.l_xuexiao);
		iv_focus=(ImageView)findViewById(R.id.iv_focus);
		l_loading=(RelativeLayout)findViewById(R.id.l_loading);
		loading_anim=AnimationUtils.loadAnimation(context, R.anim.overloading);
		// The overlay stays visible with a spinning image until overfinished fades it out.
		l_loading.setVisibility(View.VISIBLE);
		iv_loading=(ImageView)findViewById(R.id.iv_loading);
		Animation rot_anim=AnimationUtils.loadAnimation(context, R.anim.roloading);
		iv_loading.startAnimation(rot_anim);
		// Each item click reads a key from the JSON row at the clicked position; if the key is
		// missing, the JSONException is printed and no screen opens.
		listkecheng.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
				Intent intent=new Intent(context, ProductActivity.class);
				try {
					intent.putExtra("id", kecheng_list.get(position).getString("pid"));
					intent.putExtra("cid", cid);
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		listmessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=new Intent(context, NewsActivity.class);
				try {
					intent.putExtra("id", message_list.get(position).getString("id"));
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		listhuodong.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=new Intent(context, HuodongXiangxiActivity.class);
				try {
					intent.putExtra("id", huodong_list.get(position).getString("id"));
					// The huodong screen gets logo_url from the detail response, so it is null if
					// this click comes before JigouTask has finished.
					intent.putExtra("logo_url", logo_url);
					intent.putExtra("time_s", huodong_list.get(position).getString("time_s"));
					intent.putExtra("total_join", huodong_list.get(position).getString("join"));
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		listteacher.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=new Intent(context, TeacherInfoActivity.class);
				try {
					intent.putExtra("id", teacher_list.get(position).getString("id"));
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		listxuexiao.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A brands row opens another instance of this same activity with that row's id.
				Intent intent=new Intent(context, JigouActivity.class);
				try {
					intent.putExtra("id", xuexiao_list.get(position).getString("id"));
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		// The six tasks run independently and may finish in any order; only the order of their
		// onPostExecute calls on the UI thread decides which one ends the loading state.
		new JigouTask().execute();
		new guwenTask().execute();
		new huodongTask().execute();
		new kechengTask().execute();
		new messageTask().execute();
		new teacherTask().execute();
	}
	public void leftbutton(View v){
		finish();
	}
	/**
	 * des, zixun, pingjia and morehuodong do nothing while isloading is true; the other navigation
	 * methods below do not check it.
	 */
	public void des(View v){
		if(!isloading()){
			Intent intent=new Intent(context, JigouDesActivity.class);
			intent.putExtra("id", cid);
			startActivity(intent);
		}	
	}
	public void zixun(View v){
		if(!isloading()){
			Intent intent=new Intent(context, ZixunActivity.class);
			intent.putExtra("id", cid);
			startActivity(intent);
		}	
	}
	public void pingjia(View v){
		if(!isloading()){
			Intent intent=new Intent(context, PingjiaActivity.class);
			intent.putExtra("cid", cid);
			intent.putExtra("pid", "");
			startActivity(intent);
		}	
	}
	/**
	 * Without a logged-in user it opens the login screen instead of sending the focus request,
	 * because focusTask reads the user's id and password from UserInfo.userinfo.
	 */
	public void shoucang(View v){
		if(UserInfo.userinfo==null){
			Intent intent=new Intent(context, LoginActivity.class);
			startActivity(intent);
		}
		else{
			new focusTask().execute();
		}
	}
	/**
	 * Builds two share texts from the collected course names and the name shown in tv_kecheng; if
	 * it runs before the tasks finish, both content strings are still empty.
	 */
	public void share(View v){
		String text1="这里的"+content1+"课挺不错的，快来看看吧！";
		String text2=tv_kecheng.getText().toString()+"的"+content2+"课挺不错的，快来看看吧！";
		ShareUtils.showShare(context, tv_kecheng.getText().toString(), "http://www2.orgshare.example/index.php?r=share/org&id="+cid, text1, text2, banner_url);
	}
	public void morehuodong(View v){
		if(!isloading()){
			Intent intent=new Intent(context, MoreHuodongActivity.class);
			intent.putExtra("id", cid);
			startActivity(intent);
		}
	}
	/**
	 * True while at least one of the six startup tasks has not reached onPostExecute.
	 */
	public boolean isloading(){
		return !isjigou_finished||!isguwen_finished||!ishuodong_finished||!iskecheng_finished||!ismessage_finished
				||!isteacher_finished;
	}
	public void tel(View v){
		Intent intent=new Intent(Intent.ACTION_CALL,Uri.parse("tel:0000-00000000")); 
		startActivity(intent);  
	}
	public void sixin(View v){
		Intent intent=new Intent(context, SixinActivity.class);
		intent.putExtra("cid", cid);
		startActivity(intent);
	}
	/**
	 * Each task calls this once after setting its flag, so only the call from the last task to
	 * finish passes the check; the fade starts at once and the overlay is removed 100 ms later.
	 */
	public void overfinished(){
		if(isjigou_finished&&isguwen_finished&&ishuodong_finished&&iskecheng_finished&&ismessage_finished
				&&isteacher_finished){
			l_loading.startAnimation(loading_anim);
			new Handler().postDelayed(new Runnable(){    
				   public void run() {    
				     l_loading.setVisibility(View.GONE);
				   }    
				  } ,100); 
			// One animation instance is started on both the name and the address views so they
			// slide in together.
			Animation in_anim=AnimationUtils.loadAnimation(context, R.anim.translate_in_x_long);
			tv_kecheng.startAnimation(in_anim);
			tv_dizhi.startAnimation(in_anim);
		}
	}
	public void morekecheng(View v){
		Intent intent=new Intent(context, MoreKechengActivity.class);
		intent.putExtra("id", cid);
		startActivity(intent);
	}
	public void moremessage(View v){
		Intent intent=new Intent(context, MoreMessageActivity.class);
		intent.putExtra("id", cid);
		startActivity(intent);
	}
	/**
	 * Page timing for MobclickAgent is paired here and in onResume under the same page name.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("jigou");
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("jigou");
		MobclickAgent.onResume(this);
	}
	/**
	 * Fetches the jigou detail object and fills the header, rating, focus state and brands list
	 * from it.
	 */
	class JigouTask extends AsyncTask<String, Object, String>{
		protected String doInBackground(String... str) {
			String ret=null;
			try {
				// The uid parameter is the logged-in user's id, or -1 when no one is logged in,
				// presumably so the server can report this user's "facus" state.
				if(UserInfo.userinfo!=null)
					 ret=HttpRequest.sendGetFormMessage(Url.detail+"?id="+cid+"&uid="+
						UserInfo.userinfo.getString("id"),"utf-8");
				else
					ret=HttpRequest.sendGetFormMessage(Url.detail+"?id="+cid+"&uid=-1","utf-8");
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return ret;
		}
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The flag is set before the null check, so a failed request still counts as finished
			// and the overlay can close.
			isjigou_finished=true;
			overfinished();
			if(result!=null){
				try {
					ToastUtils.ShowInfoMessage(result);
					JSONObject obj=new JSONObject(result);
					// The banner is handled both when loadBitmap returns a bitmap right away and
					// when it arrives later through the callback; both paths apply the same
					// scaling.
					Bitmap bm=imgload.loadBitmap(obj.getString("banner_url"), new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap bm, String subject) {
							Matrix matrix = new Matrix();
							// Scale maps the bitmap width to the screen width, e.g. a 540x300
							// bitmap on a 1080-pixel screen gives 2.0 and a 1080x600 layout.
							float scale=(float)screen_width/bm.getWidth();
		    			    matrix.postScale(scale, scale);
		    			    iv_xuanchuan.setImageMatrix(matrix);
							iv_xuanchuan.setLayoutParams(new RelativeLayout.LayoutParams((int)(bm.getWidth()*scale),(int)(bm.getHeight()*scale)));
							iv_xuanchuan.setImageBitmap(bm);
						}
					});
					if(bm!=null){
						Matrix matrix = new Matrix();
						float scale=(float)screen_width/bm.getWidth();
	    			    matrix.postScale(scale, scale);
	    			    iv_xuanchuan.setImageMatrix(matrix);
						iv_xuanchuan.setLayoutParams(new RelativeLayout.LayoutParams((int)(bm.getWidth()*scale),(int)(bm.getHeight()*scale)));
						iv_xuanchuan.setImageBitmap(bm);
					}
					else{
						Matrix matrix = new Matrix();
						// Without a bitmap the placeholder is scaled as if it were 600 pixels
						// wide, e.g. 1080/600 = 1.8.
						float scale=(float)screen_width/600;
						matrix.postScale(scale, scale);
						iv_xuanchuan.setImageMatrix(matrix);
						iv_xuanchuan.setImageResource(R.drawable.bg_demo);
					}
					Bitmap logo_bm=imgload.loadBitmap(obj.getString("logo_url"), new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap logo_bm, String subject) {
							// The logo is turned into a round bitmap in both the callback and the
							// immediate path.
							Bitmap out=UIUtils.toRoundBitmap(logo_bm);
							iv_logo.setImageBitmap(out);
						}
					});
					if(logo_bm!=null){
						iv_logo.setImageBitmap(UIUtils.toRoundBitmap(logo_bm));
					}
					else{
						iv_logo.setImageResource(R.drawable.ic_fenlei1);
					}
					// getString throws on a missing key, so if any field from here to "brands" is
					// absent the remaining fields are left unset.
					banner_url=obj.getString("banner_url");
					logo_url=obj.getString("logo_url");
					tv_kecheng.setText(obj.getString("name"));
					tv_dizhi.setText(obj.getString("addr"));
					tv_des.setText(obj.getString("des"));
					tv_pinglun.setText(obj.getString("comment"));
					// The text shows the average truncated to an int (4.7 becomes "4") while the
					// rating bar gets the exact value; a missing score gives 0 in both.
					tv_avg.setText(""+(int)obj.optDouble("score_avg", 0));
					rt_avg.setRating((float) obj.optDouble("score_avg", 0));
					tv_pingjiacount.setText("已有"+obj.getString("score_comment")+"人评价");
					// A "facus" of 1 means collected; any other value selects the empty icon.
					if(obj.getInt("facus")==1){
						iv_focus.setImageResource(R.drawable.ic_shoucang3);
						isfocus=true;
					}
					else{
						isfocus=false;
						iv_focus.setImageResource(R.drawable.ic_shoucang4);
					}
					// "brands" is read as a string and parsed as an array, which also works when
					// the field is an array, since getString returns its JSON text.
					JSONArray arrxuexiao=new JSONArray(obj.getString("brands"));
					// The brands section is only ever hidden here, never made visible again.
					if(arrxuexiao.length()==0){
						l_xuexiao.setVisibility(View.GONE);
					}
					for(int i=0;i<arrxuexiao.length();i++){
						xuexiao_list.add(arrxuexiao.getJSONObject(i));
					}
					xuexiao_adapter.notifyDataSetChanged();
					// Appending rows can move the scroll position, so each task scrolls back to
					// the top after filling its list.
					s_jigou.scrollTo(0, 0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Fetches the guwen array and shows the section only if it has rows.
	 */
	class guwenTask extends AsyncTask<String, Object, String>{
		protected String doInBackground(String... str) {
			String ret=null;
			try {
					ret=HttpRequest.sendGetFormMessage(Url.adviser+"?id="+cid,"utf-8");
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
			}
			return ret;
		}
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			isguwen_finished=true;
			overfinished();
			if(result!=null){
				try {
					ToastUtils.ShowInfoMessage(result);
					JSONArray array=new JSONArray(result);
					if(array.length()==0){
						l_guwen.setVisibility(View.GONE);
					}
					else{
						l_guwen.setVisibility(View.VISIBLE);
					}
					for(int i=0;i<array.length();i++){
						guwen_list.add(array.getJSONObject(i));
					}
					guwen_adapter.notifyDataSetChanged();
					s_jigou.scrollTo(0, 0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Same pattern for the huodong array; rows must carry id, time_s and join for the click
	 * handler.
	 */
	class huodongTask extends AsyncTask<String, Object, String>{
		@Override
		protected String doInBackground(String... params) {
			String ret=null;
			try {
				ret=HttpRequest.sendGetFormMessage(Url.activity_index+"?id="+cid,"utf-8");
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
			}
			return ret;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			ishuodong_finished=true;
			overfinished();
			if(result!=null){
				try {
					JSONArray array=new JSONArray(result);
					if(array.length()==0){
						l_huodong.setVisibility(View.GONE);
					}
					else{
						l_huodong.setVisibility(View.VISIBLE);
					}
					for(int i=0;i<array.length();i++){
						huodong_list.add(array.getJSONObject(i));
					}
					huodong_adapter.notifyDataSetChanged();
					s_jigou.scrollTo(0, 0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}	
	}
	/**
	 * Fills the kecheng list and also collects the first distinct c_b_name values for the share
	 * text.
	 */
	class kechengTask extends AsyncTask<String, Object, String>{
		@Override
		protected String doInBackground(String... params) {
			String ret=null;
			try {
				ret=HttpRequest.sendGetFormMessage(Url.product+"?id="+cid,"utf-8");
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
			}
			return ret;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			iskecheng_finished=true;
			overfinished();
			if(result!=null){
				try {
					ToastUtils.ShowInfoMessage(result);
					JSONArray array=new JSONArray(result);
					if(array.length()==0){
						l_kecheng.setVisibility(View.GONE);
					}
					else{
						l_kecheng.setVisibility(View.VISIBLE);
					}
					for(int i=0;i<array.length();i++){
						kecheng_list.add(array.getJSONObject(i));
						// String.split drops trailing empty parts, so "".split gives length 1,
						// "A、" gives 1 and "A、B、" gives 2; adding stops once the count hits 3
						// (content1) or 4 (content2). contains is a substring test, so a name
						// found inside an already collected name is skipped too.
						if(content1.split("、").length<3&&content1.contains(array.getJSONObject(i).getString("c_b_name"))==false){
							content1+=array.getJSONObject(i).getString("c_b_name")+"、";
						}
						if(content2.split("、").length<4&&content2.contains(array.getJSONObject(i).getString("c_b_name"))==false){
							content2+=array.getJSONObject(i).getString("c_b_name")+"、";
						}
					}
					// Removes the trailing separator left by the last name added, e.g. "A、B、C、"
					// becomes "A、B、C".
					content1=content1.replaceAll("、$", "");
					content2=content2.replaceAll("、$", "");
					kecheng_adapter.notifyDataSetChanged();
					s_jigou.scrollTo(0, 0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Fetches the message array; each row's id opens NewsActivity.
	 */
	class messageTask extends AsyncTask<String, Object, String>{
		@Override
		protected String doInBackground(String... params) {
			String ret=null;
			try {
				ret=HttpRequest.sendGetFormMessage(Url.news+"?id="+cid,"utf-8");
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
			}
			return ret;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			ismessage_finished=true;
			overfinished();
			if(result!=null){
				try {
					JSONArray array=new JSONArray(result);
					if(array.length()==0){
						l_message.setVisibility(View.GONE);
					}
					else{
						l_message.setVisibility(View.VISIBLE);
					}
					for(int i=0;i<array.length();i++){
						message_list.add(array.getJSONObject(i));
					}
					message_adapter.notifyDataSetChanged();
					s_jigou.scrollTo(0, 0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	/**
	 * Fetches the teacher array; each row's id opens TeacherInfoActivity.
	 */
	class teacherTask extends AsyncTask<String, Object, String>{
		@Override
		protected String doInBackground(String... params) {
			String ret=null;
			try {
				ret=HttpRequest.sendGetFormMessage(Url.teacher+"?id="+cid,"utf-8");
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
			}
			return ret;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			isteacher_finished=true;
			overfinished();
			if(result!=null){
				try {
					ToastUtils.ShowInfoMessage(result);
					JSONArray array=new JSONArray(result);
					if(array.length()==0){
						l_teacher.setVisibility(View.GONE);
					}
					else{
						l_teacher.setVisibility(View.VISIBLE);
					}
					for(int i=0;i<array.length();i++){
						teacher_list.add(array.getJSONObject(i));
					}
					teacher_adapter.notifyDataSetChanged();
					s_jigou.scrollTo(0, 0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	/**
	 * Sends one add_focus request for this jigou and, on success, flips the local collected state.
	 */
	class focusTask extends AsyncTask<String, Object, String>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// isshoucang is set when the request starts and is not read anywhere in this class.
			isshoucang=true;
		}
		@Override
		protected String doInBackground(String... params) {
			String ret=null;
			try {
				// user_auth is the MD5 of the stored password followed by the user id;
				// doInBackground returns null if either field is missing or the request times out.
				ret=HttpRequest.sendGetFormMessage(Url.add_focus+"?cid="+cid+"&user_id="+
					 UserInfo.userinfo.getString("id")+"&user_auth="+MD5Utils.MD5(UserInfo.userinfo.getString("password")+UserInfo.userinfo.getString("id")), "utf-8");
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return ret;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result!=null){
				try {
					JSONObject obj=new JSONObject(result);
					// Only code 0 changes state, and the same request is used in both directions:
					// the icon and isfocus toggle from whatever they were, e.g. collected becomes
					// not collected.
					if(obj.getInt("code")==0){
						if(isfocus==false){
							iv_focus.setImageResource(R.drawable.ic_shoucang3);
							isfocus=true;
						}
						else{
							iv_focus.setImageResource(R.drawable.ic_shoucang4);
							isfocus=false;
						}
							
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			else{
				// A null response, from a timeout or missing user fields, shows a toast instead of
				// changing the icon.
				ToastUtils.ShowInfoMessage("null");
			}
		}		
	}
}
