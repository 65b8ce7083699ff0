/*
 * Builds the child-profile form, fills it from UserInfo.userinfo and sends edits back to the
 * server. initView inflates the layout once and fills name, sex, birth date, interests and nine
 * study-type checkboxes, then keeps sex in step with the radio group. setBorn takes a date from
 * the picker and rebuilds birth. saveInfo turns the checked boxes into ids from Common.type_list
 * and starts SavechildTask, which posts the form to Url.kids_info_set and shows a toast on
 * l_layout. initView must run before setBorn or saveInfo, since they use the views it finds.
 */
package com.zq.person;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.zq.kplan.R;
import com.zq.task.AsyncImageLoader;
import com.zq.task.HttpRequest;
import com.zq.user.UserInfo;
import com.zq.util.Common;
import com.zq.util.JsonUtils;
import com.zq.util.MD5Utils;
import com.zq.util.ToastUtils;
import com.zq.util.Url;

import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class ChildInfoView {
	Context context;
	LayoutInflater inflater;
	AsyncImageLoader imgload;
	View v;
	
	Button btn_year, btn_month, btn_day;
	RadioGroup rg_sex;
	RadioButton rb_man, rb_woman;
	CheckBox chk_type1, chk_type2, chk_type3, chk_type4, chk_type5, chk_type6, chk_type7, chk_type8, chk_type9;
	
	/**
	 * Form values sent by SavechildTask: sex holds "男" or "女", birth is year-month-day joined with
	 * "-", and hopeStudy is comma-separated type ids.
	 */
	String sex = "男", birth = "", hopeStudy = "";
	EditText et_name, et_hobby;
	public ChildInfoView(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		imgload = new AsyncImageLoader(context);
	}
	public View initView() {
		// The view is built once and reused; later calls return it without reloading from
		// UserInfo.userinfo.
		if (v == null) {
			ToastUtils.ShowInfoMessage(UserInfo.userinfo.toString());
			v = inflater.inflate(R.layout.v_person_childinfo, null);
			btn_year = (Button) v.findViewById(R.id.btn_year);
			btn_month = (Button) v.findViewById(R.id.btn_month);
			btn_day = (Button) v.findViewById(R.id.btn_day);
			
			rg_sex = (RadioGroup) v.findViewById(R.id.rg_sex);
			rb_man = (RadioButton) v.findViewById(R.id.rb_man);
			et_name = (EditText) v.findViewById(R.id.et_name);
			et_hobby = (EditText) v.findViewById(R.id.et_hobby);
			rb_woman = (RadioButton) v.findViewById(R.id.rb_woman);

			chk_type1 = (CheckBox) v.findViewById(R.id.chk_type1);
			chk_type2 = (CheckBox) v.findViewById(R.id.chk_type2);
			chk_type3 = (CheckBox) v.findViewById(R.id.chk_type3);
			chk_type4 = (CheckBox) v.findViewById(R.id.chk_type4);
			chk_type5 = (CheckBox) v.findViewById(R.id.chk_type5);
			chk_type6 = (CheckBox) v.findViewById(R.id.chk_type6);
			chk_type7 = (CheckBox) v.findViewById(R.id.chk_type7);
			chk_type8 = (CheckBox) v.findViewById(R.id.chk_type8);
			chk_type9 = (CheckBox) v.findViewById(R.id.chk_type9);
			l_layout = (RelativeLayout) v.findViewById(R.id.l_layout);
			
			try {
				et_name.setText(UserInfo.userinfo.getString("k_name"));
				// Any stored k_sex other than "男" or the text "null" selects the woman button, so
				// an unset value defaults to man.
				if (!UserInfo.userinfo.getString("k_sex").equals("男") && !UserInfo.userinfo.getString("k_sex").equals("null")) {
					rb_woman.setChecked(true);
					rb_woman.setTextColor(0xffffffff);
					rb_man.setTextColor(0xffbbbbbb);
					sex = "女";
				} else {
					rb_man.setChecked(true);
					rb_man.setTextColor(0xffffffff);
					sex = "男";
				}
				birth = UserInfo.userinfo.getString("k_birth_date");
				// Only a value containing "-" is split into the three buttons; a stored birth
				// without it leaves their layout text.
				if (birth.contains("-")) {
					btn_year.setText(birth.split("-")[0]);
					btn_month.setText(birth.split("-")[1]);
					btn_day.setText(birth.split("-")[2]);
				}
				et_hobby.setText(UserInfo.userinfo.getString("k_interest"));
				// Each stored id is matched against Common.type_list by position, and a match at
				// index j checks box j+1, e.g. an id found at index 2 checks chk_type3. Ids past
				// index 8 or not found check nothing.
				String[] hopeStudyIds = UserInfo.userinfo.getString("k_hope_study").split(",");
				for (int i = 0; i < hopeStudyIds.length; i++) {
					for (int j = 0; j < Common.type_list.length(); j++) {
						if (Common.type_list.getJSONObject(j).getString("id").equals(hopeStudyIds[i])) {
							switch (j) {
							case 0:
								chk_type1.setChecked(true);
								break;
							case 1:
								chk_type2.setChecked(true);
								break;
							case 2:
								chk_type3.setChecked(true);
								break;
							case 3:
								chk_type4.setChecked(true);
								break;
							case 4:
								chk_type5.setChecked(true);
								break;
							case 5:
								chk_type6.setChecked(true);
								break;
							case 6:
								chk_type7.setChecked(true);
								break;
							case 7:
								chk_type8.setChecked(true);
								break;
							case 8:
								chk_type9.setChecked(true);
								break;
							}
							// Stops scanning type_list after the first match for this id.
							break;
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			rg_sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int id) {
					switch (id) {
					case R.id.rb_man:
						rb_man.setTextColor(0xffffffff);
						rb_woman.setTextColor(0xffbbbbbb);
						sex = "男";
						break;
					case R.id.rb_woman:
						rb_woman.setTextColor(0xffffffff);
						rb_man.setTextColor(0xffbbbbbb);
						sex = "女";
						break;
					}
				}
			});
		}
		return v;
	}
	
	public void setBorn(int y, int m, int d) {
		// The picker's month is zero-based, so 0 becomes "01" and 11 becomes "12"; the day is
		// written without padding.
		m = m + 1;
		if (m < 10) {
			btn_month.setText("0" + m);
		} else {
			btn_month.setText("" + m);
		}
		btn_year.setText("" + y);
		btn_day.setText("" + d);
		// birth is rebuilt from the button texts so it matches what the form shows.
		birth = btn_year.getText().toString() + "-" + btn_month.getText().toString() + "-" + btn_day.getText().toString();
	}
	
	public void saveInfo() {
		// Collects checked box positions, e.g. boxes 1 and 4 give "0,3,".
		String checkedIndexes = "";
		if (chk_type1.isChecked()) {
			checkedIndexes = checkedIndexes + "0,";
		}
		if (chk_type2.isChecked()) {
			checkedIndexes = checkedIndexes + "1,";
		}
		if (chk_type3.isChecked()) {
			checkedIndexes = checkedIndexes + "2,";
		}
		if (chk_type4.isChecked()) {
			checkedIndexes = checkedIndexes + "3,";
		}
		if (chk_type5.isChecked()) {
			checkedIndexes = checkedIndexes + "4,";
		}
		if (chk_type6.isChecked()) {
			checkedIndexes = checkedIndexes + "5,";
		}
		if (chk_type7.isChecked()) {
			checkedIndexes = checkedIndexes + "6,";
		}
		if (chk_type8.isChecked()) {
			checkedIndexes = checkedIndexes + "7,";
		}
		if (chk_type9.isChecked()) {
			checkedIndexes = checkedIndexes + "8,";
		}
		
		hopeStudy = "";
		if (checkedIndexes.length() > 0) {
			// The trailing comma is dropped before splitting, and each position is turned into the
			// id at that index of Common.type_list.
			String[] indexes = checkedIndexes.substring(0, checkedIndexes.length() - 1).split(",");
			for (int i = 0; i < indexes.length; i ++) {
				try {
					hopeStudy = hopeStudy + Common.type_list.getJSONObject(Integer.parseInt(indexes[i])).getString("id") + ",";
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		if (hopeStudy.length() > 0) {
			// Removes the last comma, e.g. "5,9," becomes "5,9"; with nothing checked, hopeStudy
			// stays empty.
			hopeStudy = hopeStudy.substring(0, hopeStudy.length() - 1);
		}
		
		new SavechildTask().execute();
	}
	class SavechildTask extends AsyncTask<String, Object, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				// Authenticates with the user id and MD5Utils.MD5 of password plus id; the year
				// text is also sent separately as the last argument. A timeout or a missing field
				// returns null.
				return HttpRequest.sendPostFormMessage(JsonUtils.SaveChild(UserInfo.userinfo.getString("id"),MD5Utils.MD5(UserInfo.userinfo.getString("password") + UserInfo.userinfo.getString("id")),
						UserInfo.userinfo.getString("k_id"), et_name.getText().toString(), birth, sex, et_hobby.getText().toString(), hopeStudy, btn_year.getText().toString()), Url.kids_info_set, "utf-8");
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
			// A null result shows no toast; code 0 in the response means saved, and any other code
			// reports failure.
			if (result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					if (obj.getInt("code") == 0) {
						ToastUtils.ShowBigToast(context, l_layout, "保存成功", (Activity) context);
					} else {
						ToastUtils.ShowBigToast(context, l_layout, "保存失败", (Activity) context);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	RelativeLayout l_layout;
}
