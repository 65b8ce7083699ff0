/*
 * Drives a sign-up form for a child's entry: it gathers name, birthday, sex, phone, teacher ID,
 * work title and two photos, then sends them to the server. Picking a birthday sets team_id and
 * the group label. Typing more than three characters of teacher ID looks up the teacher's name.
 * Each photo comes from the camera or a picker through camera() and onActivityResult, which record
 * the saved file name in img_name1 or img_name2. Submitting runs three AsyncTasks in a chain, two
 * uploads and then the form post, which share the upload replies through zuopin_a and zuopin_b.
 * The overlay l_layout and the flag issubmit together block a second submit while the chain runs.
 */
package com.zq.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zq.kplan.R;
import com.zq.task.HttpRequest;
import com.zq.user.UserInfo;
import com.zq.util.Common;
import com.zq.util.CommonUtils;
import com.zq.util.FileUtils;
import com.zq.util.JsonUtils;
import com.zq.util.MD5Utils;
import com.zq.util.ToastUtils;
import com.zq.util.Url;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class HuodongRegActivity extends Activity{
	LinearLayout l_top;
	Context context;
	ImageView iv_zuopin,iv_baby_zuopin;//参赛作品
	EditText et_c_name;//参赛姓名
	TextView tv_team;//参赛组别
	Button btn_year,btn_month,btn_day;//生日
	RadioGroup rg_sex;
	RadioButton rb_man,rb_woman;//性别
	EditText et_phone;//手机号
	EditText et_zuopin_name,et_teacher_id;//作品名称，老师ID
	TextView tv_teacher_name;
	/**
	 * View ID of the photo slot tapped last in camera(); onActivityResult uses it to decide which
	 * of the two slots the returned picture fills.
	 */
	int img_id;
	/**
	 * Saved file names of the two photos; an empty string means no photo yet, and tijiao refuses
	 * to submit until both are set.
	 */
	String img_name1="",img_name2="";
	/**
	 * Today's date, captured in born() each time the picker opens; onDateSet compares the chosen
	 * birthday against it.
	 */
	int c_year,c_monthOfYear,c_dayOfMonth;
	RelativeLayout l_layout;
	/**
	 * Parsed replies of the two uploads; tijiaoTask reads FILE_NAME, FILE_WIDTH and FILE_HEIGHT
	 * from them.
	 */
	JSONObject zuopin_a,zuopin_b;
	/**
	 * 0 for the first radio button, 1 for the second; sent as text in the form post.
	 */
	int sex=0;
	/**
	 * Group sent with the form: "0" until a birthday at least six years back is picked, then "1".
	 */
	String team_id="0";
	/**
	 * True from the start of a submit until the chain ends, so a second tap is refused.
	 */
	boolean issubmit=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v_huodong_baoming);
		l_top=(LinearLayout) findViewById(R.id.l_top);
		if(Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.KITKAT){
			l_top.setVisibility(View.GONE);
		}else{
			l_top.setVisibility(View.GONE);
		}
		init();
	}
	public void init(){
		context=this;
		iv_zuopin=(ImageView)findViewById(R.id.iv_zuopin);
		iv_baby_zuopin=(ImageView)findViewById(R.id.iv_baby_zuopin);
		et_c_name=(EditText)findViewById(R.id.et_c_name);
		tv_team=(TextView)findViewById(R.id.tv_team);
		btn_year=(Button)findViewById(R.id.btn_year);
		btn_month=(Button)findViewById(R.id.btn_month);
		btn_day=(Button)findViewById(R.id.btn_day);
		rg_sex=(RadioGroup)findViewById(R.id.rg_sex);
		rb_man=(RadioButton)findViewById(R.id.rb_man);
		rb_woman=(RadioButton)findViewById(R.id.rb_woman);
		et_phone=(EditText)findViewById(R.id.et_phone);
		et_zuopin_name=(EditText)findViewById(R.id.et_zuopin_name);
		et_teacher_id=(EditText)findViewById(R.id.et_teacher_id);
		tv_teacher_name=(TextView)findViewById(R.id.tv_teacher_name);
		l_layout=(RelativeLayout)findViewById(R.id.l_layout);
		rg_sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Highlights the checked button in white, greys the other and records the choice
				// in sex.
				switch(checkedId){
				case R.id.rb_man:
					rb_man.setTextColor(0xffffffff);
					rb_woman.setTextColor(0xffBBBBBB);
					sex=0;
					break;
				case R.id.rb_woman:
					rb_woman.setTextColor(0xffffffff);
					rb_man.setTextColor(0xffBBBBBB);
					sex=1;
					break;
				default:
					break;
				}
			}
		});
		et_teacher_id.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each edit that leaves more than three characters starts a new lookup; shorter
				// input just clears the shown name.
				if(et_teacher_id.getText().toString().length()>3){
					new TeacherTask().execute();
				}else{
					tv_teacher_name.setText("");
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		// Checking this fires the listener above, so the first option starts selected with sex at
		// 0.
		rb_man.setChecked(true);
		rb_man.setTextColor(0xffffffff);
	}
	public void leftbutton(View v){
		CommonUtils.hideKeypad(context);
		finish();
	}
	public void born(View v){
		// The same calendar gives the picker its starting date and its upper bound, so no future
		// birthday can be chosen.
		Calendar calendar   =   Calendar.getInstance();
		c_year=calendar.get(Calendar.YEAR);
		c_monthOfYear=calendar.get(Calendar.MONTH);
		c_dayOfMonth=calendar.get(Calendar.DAY_OF_MONTH);
		DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				//判断生日是否大于6岁，来修改参赛组别
				if(((c_year-year)<6)||(((c_year-year)==6)&&((monthOfYear>c_monthOfYear)||(monthOfYear==c_monthOfYear&&dayOfMonth>c_dayOfMonth)))){
					team_id="0";
					tv_team.setText("幼儿组");
				}else{
					team_id="1";
					tv_team.setText("儿童组");
				}
				btn_year.setText(year+"");
				// monthOfYear counts from 0, so it is shifted by one and padded: 0 shows "01" and
				// 9 shows "10". The day is not padded.
				if((monthOfYear+1)<10){
					btn_month.setText("0"+(monthOfYear+1));
				}else{
					btn_month.setText((monthOfYear+1)+"");
				}
				btn_day.setText(dayOfMonth+"");
			}
		}, c_year, c_monthOfYear, c_dayOfMonth);
		Calendar mincal=Calendar.getInstance();
		// Fixed earliest birthday the picker allows.
		mincal.set(2000,0, 1, 0, 0, 0);
		datePickerDialog.getDatePicker().setMinDate(mincal.getTimeInMillis());
		datePickerDialog.getDatePicker().setMaxDate(calendar.getTime().getTime());
		datePickerDialog.show();
	}
	public void camera(View v){
		// Remembered so the result can be routed to the tapped slot.
		img_id=v.getId();
		new AlertDialog.Builder(context).setTitle("请选择")
		.setItems(Common.Camera_Choice, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					// The camera writes to a file named by the current time to the second. The
					// name is kept in the shared Common.cache_name so onActivityResult can find
					// the same file afterwards.
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyyMMddHHmmss");
					Date date = new Date(System.currentTimeMillis());
					Common.cache_name= formatter.format(date);
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra("orientation", 0);
					intent.putExtra("output",Uri.fromFile(new File(Common.PATH + Common.IMG_PATH,Common.cache_name)));
					startActivityForResult(intent, 200);
					break;
				case 1:
					// Request 201 asks for any openable image; its Uri is decoded in
					// onActivityResult.
					Intent intent2 = new Intent(Intent.ACTION_GET_CONTENT);
					intent2.addCategory(Intent.CATEGORY_OPENABLE);
					intent2.setType("image/*");
					startActivityForResult(intent2, 201);
					break;
				case 2:
					dialog.dismiss();
					break;
				default:
					break;
				}
			}
		}).show();
	}
	public void tijiao(View v){
		// A visible overlay or a set flag means a submit is already running.
		if((l_layout.getVisibility()!=View.VISIBLE)&&(!issubmit)){
			// Fields are checked in order and only the first empty one is reported; teacher ID and
			// work title are not required.
			if(et_c_name.getText().toString().equals("")){
				ToastUtils.ShowBigToast(context, l_layout, "请输入宝贝姓名", (Activity) context);
			}else if(btn_year.getText().toString().equals("")){
				ToastUtils.ShowBigToast(context, l_layout, "请输入宝贝出生日期", (Activity) context);
			}else if(btn_month.getText().toString().equals("")){
				ToastUtils.ShowBigToast(context, l_layout, "请输入宝贝出生日期", (Activity) context);
			}else if(btn_day.getText().toString().equals("")){
				ToastUtils.ShowBigToast(context, l_layout, "请输入宝贝出生日期", (Activity) context);
			}else if(et_phone.getText().toString().equals("")){
				ToastUtils.ShowBigToast(context, l_layout, "请输入手机号", (Activity) context);
			}
			else if((img_name1.equals(""))||(img_name2.equals(""))){
				ToastUtils.ShowBigToast(context, l_layout, "请上传宝贝作品", (Activity) context);
			}else{
				issubmit=true;
				// Starts the chain ZuopinATask, then ZuopinBTask, then tijiaoTask. Each step
				// starts the next only after its own response parses as JSON, so zuopin_a and
				// zuopin_b are both filled before tijiaoTask reads them; a failed step ends the
				// chain and clears the overlay and the flag.
				new ZuopinATask().execute();
			}
		}else{
			ToastUtils.ShowBigToast(context, l_layout, "请勿重复提交", (Activity) context);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Camera result: the picture is read back from the file named before the capture, shown in
		// the tapped slot and saved again under the same name.
		if (requestCode == 200) {
			MD5Utils.MD5(System.currentTimeMillis() + "");
			try {
				File fil = new File(Common.PATH + Common.IMG_PATH,Common.cache_name);
				Bitmap b = FileUtils.decodeFile(fil);
				if(b!=null){
					switch (img_id) {
					case R.id.iv_zuopin:
						img_name1=Common.cache_name;
						iv_zuopin.setImageBitmap(b);
						break;
					case R.id.iv_baby_zuopin:
						img_name2=Common.cache_name;
						iv_baby_zuopin.setImageBitmap(b);
						break;
					default:
						break;
					}
					FileUtils.saveMyBitmap(Common.PATH + Common.IMG_PATH, Common.cache_name, b);
				}
				
			} catch (Exception e) {

			}
		}else if(requestCode == 201){
			try{
				// A cancelled pick leaves data null; the NullPointerException this raises is
				// caught below, so neither slot changes.
				Uri u=data.getData();
				try {
					BitmapFactory.Options o = new BitmapFactory.Options();
					// This first pass reads only the image size. The stream is opened again for
					// the real decode because this one has already been read.
					o.inJustDecodeBounds = true;
					BitmapFactory.decodeStream(getContentResolver().openInputStream(u), null, o);

					int width_tmp = o.outWidth, height_tmp = o.outHeight;
					// Starting from 2, doubles the sample size until a further halving would take
					// either side below 400 pixels. Example: 3200×2400 gives 800 and 600 at scale
					// 2, so scale becomes 4; then 400 and 300, with height under 400, so it stops
					// at 4 and decodes about 800×600.
					int scale = 2;
					while (true) {
						if (width_tmp / scale / 2 < 400 || height_tmp / scale / 2 < 400) {
							break;
						}
						scale *= 2;
					}
					
					Bitmap b;
				    BitmapFactory.Options o2 = new BitmapFactory.Options();
				    o2.inSampleSize = scale;
				    b = BitmapFactory.decodeStream(this.getContentResolver().openInputStream(u), null, o2);
				    
				  //file name
					SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
					Date date = new Date(System.currentTimeMillis());
					Common.cache_name= formatter.format(date);
					FileUtils.saveMyBitmap(Common.PATH + Common.IMG_PATH, Common.cache_name, b);
					if(b!=null){
						switch (img_id) {
						case R.id.iv_zuopin:
							img_name1=Common.cache_name;
							iv_zuopin.setImageBitmap(b);
							break;
						case R.id.iv_baby_zuopin:
							img_name2=Common.cache_name;
							iv_baby_zuopin.setImageBitmap(b);
							break;
						default:
							break;
						}
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}catch(NullPointerException e){
				
			}
		}
	}
	class TeacherTask extends AsyncTask<String, Object, String> {

		@Override
		protected String doInBackground(String... params) {
			String s=null;
			try {
				s = HttpRequest
						.sendGetFormMessage(
								Url.find_teacher_id+"?id="+et_teacher_id.getText().toString(),
								"utf-8");
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
			}
			return s;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			// A null reply leaves the shown name unchanged; a reply that is not JSON with a name
			// clears it.
			if(s!=null){
				ToastUtils.ShowInfoMessage(s);
				try {
					JSONObject result=new JSONObject(s);
					tv_teacher_name.setText("教师姓名："+result.getString("name"));
				} catch (JSONException e) {
					tv_teacher_name.setText("");
				}
			}
		}
		
	}
	class ZuopinATask extends AsyncTask<String, Object, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing the overlay here marks the submit as busy for tijiao's guard until a failure
			// or tijiaoTask hides it.
			l_layout.setVisibility(View.VISIBLE);
		}
		@Override
		protected String doInBackground(String... params) {
			// Uploads the first photo from the local image folder; a null or non-JSON reply ends
			// the chain in onPostExecute.
			return HttpRequest.uploadFile(Url.img_upload, "zqfile",Common.PATH + Common.IMG_PATH,img_name1,"png");
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			if(s!=null){
				try {
					ToastUtils.ShowInfoMessage(s);
					zuopin_a=new JSONObject(s);
					new ZuopinBTask().execute();
					return;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// The upload failed: the chain stops here, so the form is freed for another submit.
			l_layout.setVisibility(View.GONE);
			issubmit=false;
		}
		
	}
	class ZuopinBTask extends AsyncTask<String, Object, String> {
		@Override
		protected String doInBackground(String... params) {
			// Runs only after the first upload succeeded; its failure path clears the busy state
			// the same way.
			return HttpRequest.uploadFile(Url.img_upload, "zqfile",Common.PATH + Common.IMG_PATH,img_name2,"png");
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			if(s!=null){
				try {
					ToastUtils.ShowInfoMessage(s);
					zuopin_b=new JSONObject(s);
					new tijiaoTask().execute();
					return;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			l_layout.setVisibility(View.GONE);
			issubmit=false;
		}
		
	}
	class tijiaoTask extends AsyncTask<String, Object, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				result = HttpRequest
						.sendPostFormMessage(
								JsonUtils.JoinActJson(UserInfo.userinfo.getString("id"),et_c_name.getText().toString(), 
										btn_year.getText().toString(), btn_month.getText().toString(), 
										btn_day.getText().toString(), sex+"", et_phone.getText().toString(),
										et_teacher_id.getText().toString(), et_zuopin_name.getText().toString(),
										team_id, zuopin_a.getString("FILE_NAME"),zuopin_b.getString("FILE_NAME"),
										zuopin_a.getString("FILE_WIDTH"),zuopin_a.getString("FILE_HEIGHT"),
										zuopin_b.getString("FILE_WIDTH"),zuopin_b.getString("FILE_HEIGHT")),
								Url.registration, "utf-8");
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			// Hides the busy overlay and allows another submit whatever the reply is.
			l_layout.setVisibility(View.GONE);
			issubmit=false;
			if(s!=null){
				try {
					ToastUtils.ShowInfoMessage(s);
					JSONObject result=new JSONObject(s);
					// Only st equal to 0 counts as success: the next screen opens with the
					// returned draw_no and this one closes. Any other reply keeps the form open
					// for another try.
					if(result.getInt("st")==0){
						Intent intent=new Intent(context,HuodongZuopinActivity.class);
						intent.putExtra("draw_no", result.getString("draw_no"));
						startActivity(intent);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	@Override
	protected void onPause() {
		super.onPause();
        // Page timing for the analytics library; the name must match the one started in onResume
        // so the two calls pair up.
        MobclickAgent.onPageEnd("huodongreg"); 
        MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
        MobclickAgent.onPageStart("huodongreg"); 
        MobclickAgent.onResume(this);
	}
}
