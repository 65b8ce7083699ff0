/*
 * Builds an account-details form from the JSON held in UserInfo.userinfo, tracks the chosen sex in
 * a field, and posts the edited values to Url.base_info_set. initView inflates the layout once,
 * binds the widgets and copies the stored values into them. saveInfo checks that nick and mobile
 * are non-empty and then starts SaveInfoTask. The task reads the same widgets plus the sex field,
 * signs the request with an MD5 of password followed by id, and shows a success or failure toast
 * from the reply's code. initView must run before saveInfo, because the widget fields are only
 * assigned there.
 */
package com.zq.person;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.zq.kplan.R;
import com.zq.task.AsyncImageLoader;
import com.zq.task.HttpRequest;
import com.zq.user.UserInfo;
import com.zq.util.JsonUtils;
import com.zq.util.MD5Utils;
import com.zq.util.ToastUtils;
import com.zq.util.Url;

import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class ZhanghuView {

    Context context;
    LayoutInflater inflater;
    View v;
    RadioGroup rg_sex;
    RadioButton rb_man;
    RadioButton rb_woman;
    EditText et_nick;
    EditText et_mobile;
    EditText et_relation;
    EditText et_realname;
    EditText et_age;
    EditText et_edu;
    EditText et_job;
    EditText et_addr;
    /**
     * Value sent as the sex parameter; it starts as "男" and is switched between "男" and "女" by the
     * radio listener and by initView's prefill.
     */
    String sex = "男";
    AsyncImageLoader imgload;
    RelativeLayout l_layout;

    /**
     * Only stores the context and prepares the inflater, so no views exist until initView runs.
     * The context is later cast to Activity for toasts, so it must be an Activity.
     */
    public ZhanghuView(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        imgload = new AsyncImageLoader(context);
    }

    public View initView() {
        // Caches the inflated view, so later calls return the same instance with its current edits
        // instead of re-inflating and resetting it from UserInfo.
        if (v == null) {
            v = inflater.inflate(R.layout.v_person_zhanghuinfo, null);
            rg_sex = (RadioGroup) v.findViewById(R.id.rg_sex);
            rb_man = (RadioButton) v.findViewById(R.id.rb_man);
            rb_woman = (RadioButton) v.findViewById(R.id.rb_woman);
            et_nick = (EditText) v.findViewById(R.id.et_nick);
            et_mobile = (EditText) v.findViewById(R.id.et_mobile);
            et_relation = (EditText) v.findViewById(R.id.et_relation);
            et_realname = (EditText) v.findViewById(R.id.et_realname);
            et_age = (EditText) v.findViewById(R.id.et_age);
            et_edu = (EditText) v.findViewById(R.id.et_edu);
            et_job = (EditText) v.findViewById(R.id.et_job);
            et_addr = (EditText) v.findViewById(R.id.et_addr);
            l_layout = (RelativeLayout) v.findViewById(R.id.l_layout);
            // Keeps text colour and the sex field in step with the selection: the checked button
            // turns white (0xffffffff) and the other turns grey (0xffbbbbbb).
            rg_sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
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
            // A missing key throws JSONException and stops the prefill at that field, leaving
            // every later field empty.
            try {
                et_nick.setText(UserInfo.userinfo.getString("nick"));
                et_mobile.setText(UserInfo.userinfo.getString("mobile"));
                // A stored value of "男" or the string "null" selects male; anything else,
                // including an empty string, selects female.
                if (UserInfo.userinfo.getString("sex").equals("男") || UserInfo.userinfo.getString("sex").equals("null")) {
                    rb_man.setChecked(true);
                    rb_man.setTextColor(0xffffffff);
                    sex = "男";
                } else {
                    rb_woman.setChecked(true);
                    rb_woman.setTextColor(0xffffffff);
                    rb_man.setTextColor(0xffbbbbbb);
                    sex = "女";
                }
                et_relation.setText(UserInfo.userinfo.getString("relation"));
                et_realname.setText(UserInfo.userinfo.getString("name"));
                et_age.setText(UserInfo.userinfo.getString("age"));
                et_job.setText(UserInfo.userinfo.getString("job"));
                et_addr.setText(UserInfo.userinfo.getString("addr"));
                et_edu.setText(UserInfo.userinfo.getString("education"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return v;
    }

    /**
     * Stops at the first empty field, checking nick before mobile, and shows a toast anchored to
     * l_layout; a request starts only when both fields are non-empty.
     */
    public void saveInfo() {
        if (et_nick.getText().toString().equals("")) {
            ToastUtils.ShowBigToast(context, l_layout, "用户名不能为空", (Activity) context);
        } else if (et_mobile.getText().toString().equals("")) {
            ToastUtils.ShowBigToast(context, l_layout, "手机号不能为空", (Activity) context);
        } else {
            new SaveInfoTask().execute();
        }
    }

    /**
     * Runs the save request off the UI thread and reports the outcome on it.
     */
    class SaveInfoTask extends AsyncTask<String, Object, String> {
        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                // Arguments go to JsonUtils.SaveZhanghu in this order: id, auth hash, nick,
                // mobile, sex, relation, name, age, education, job, address. The auth hash is the
                // MD5 of password concatenated with id.
                result = HttpRequest.sendPostFormMessage(JsonUtils.SaveZhanghu(UserInfo.userinfo.getString("id"), MD5Utils.MD5(UserInfo.userinfo.getString("password") + UserInfo.userinfo.getString("id")), et_nick.getText().
                        toString(), et_mobile.getText().toString(), sex, et_relation.getText().toString(), et_realname.getText().toString(), et_age.getText().toString(), et_edu.getText().toString(), et_job.getText().toString(), et_addr.getText().toString()), Url.base_info_set, "utf-8");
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
            // A null result, from a timeout or a JSON error while building the request, shows no
            // toast at all.
            if (result != null) {
                try {
                    // Code 0 means saved and any other code shows the failure toast; a reply
                    // without a numeric code is only logged.
                    if (new JSONObject(result).getInt("code") == 0) {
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

}
