package com.zq.login;

import android.content.Intent;
import android.os.Bundle;

import com.zq.home.HomeActivity;
import com.zq.huodong.HuodongXiangxiActivity;
import com.zq.org.JigouActivity;
import com.zq.person.xitong.XitongActivity;
import com.zq.person.zixun.ZixunActivity;
import com.zq.product.ProductActivity;
import com.zq.user.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launch step after the splash or the guide: a saved user goes straight on, anyone else gets the
 * login form. However it ends (logged in, registered or left), it opens the home screen and, over
 * it, the screen of the "push" extra, switched as SplashActivity does.
 */
public class LoginActivity extends com.zq.home.login.LoginActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (UserInfo.userinfo != null) {
			finish();
		}
	}

	@Override
	public void finish() {
		if (!isFinishing()) {
			startActivity(new Intent(this, HomeActivity.class));
			String push = getIntent().getStringExtra("push");
			if (push != null) {
				openPush(push);
			}
		}
		super.finish();
	}

	void openPush(String push) {
		try {
			JSONObject pushjobj = new JSONObject(push);
			Intent intent = null;
			switch (pushjobj.getInt("push_type")) {
			case 0:
				intent = new Intent(this, JigouActivity.class);
				intent.putExtra("id", pushjobj.getString("ex_id"));
				break;
			case 1:
				intent = new Intent(this, ProductActivity.class);
				intent.putExtra("id", pushjobj.getString("ex_id"));
				intent.putExtra("cid", pushjobj.getString("ex_sub_id"));
				break;
			case 2:
				intent = new Intent(this, HuodongXiangxiActivity.class);
				intent.putExtra("id", pushjobj.getString("ex_id"));
				break;
			case 3:
				intent = new Intent(this, ZixunActivity.class);
				break;
			case 4:
				intent = new Intent(this, XitongActivity.class);
				break;
			}
			if (intent != null) {
				startActivity(intent);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
