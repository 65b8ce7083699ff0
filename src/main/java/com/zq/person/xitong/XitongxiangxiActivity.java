/*
 * Shows one notice's title and content, passed in as intent extras. On opening, it sends a GET to
 * Url.sys_notice_read carrying nd_id and n_public along with the user's id and auth hash. The
 * ReadTask reply is not examined, so the screen looks the same whether the request succeeds or
 * not. The launching activity must put title, info, nd_id and n_public into the extras, since init
 * reads them through getExtras without checks.
 */
package com.zq.person.xitong;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zq.kplan.R;
import com.zq.task.HttpRequest;
import com.zq.user.UserInfo;
import com.zq.util.MD5Utils;
import com.zq.util.Url;

import java.net.SocketTimeoutException;

import org.json.JSONException;

public class XitongxiangxiActivity extends Activity{

    Context context;
    LinearLayout l_top;
    TextView tv_title;
    TextView tv_sysinfo;
    String nd_id;
    String n_public;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system);
        l_top = (LinearLayout) findViewById(R.id.l_top);
        // Both branches hide l_top, so the SDK level changes nothing here.
        if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.KITKAT) {
            l_top.setVisibility(View.GONE);
        } else {
            l_top.setVisibility(View.GONE);
        }
        init();
    }

    public void init() {
        context = XitongxiangxiActivity.this;
        tv_sysinfo = (TextView) findViewById(R.id.tv_sysinfo);
        tv_title = (TextView) findViewById(R.id.tv_title);
        // getExtras is taken to be non-null, so starting this screen without extras fails here.
        tv_title.setText(getIntent().getExtras().getString("title"));
        tv_sysinfo.setText(getIntent().getExtras().getString("info"));
        nd_id = getIntent().getExtras().getString("nd_id");
        n_public = getIntent().getExtras().getString("n_public");
        // Started from init, so the read request goes out once each time the screen is created.
        new ReadTask().execute();
    }

    /**
     * When started from XitongActivity, finishing reaches its onActivityResult with request code
     * 200, which reloads that list.
     */
    public void leftbutton(View v) {
        finish();
    }

    class ReadTask extends AsyncTask<String, Object, String> {
        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                // user_auth is the MD5 of password followed by id; a timeout or a missing user
                // field leaves result null.
                result = HttpRequest.sendGetFormMessage(Url.sys_notice_read + "?user_id=" + UserInfo.userinfo.getString("id") + "&user_auth=" + MD5Utils.MD5(UserInfo.userinfo.getString("password") + UserInfo.userinfo.getString("id")) + "&nd_id=" + nd_id + "&n_public=" + n_public, "utf-8");
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * Nothing is done with the reply, so success and failure look the same to the user.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Page timing for "xitongxiangxi" runs from onResume to onPause.
        MobclickAgent.onPageEnd("xitongxiangxi");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("xitongxiangxi");
        MobclickAgent.onResume(this);
    }
}
