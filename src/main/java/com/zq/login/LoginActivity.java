package com.zq.login;

import android.content.Intent;
import android.os.Bundle;

import com.zq.home.HomeActivity;
import com.zq.splash.SplashActivity;
import com.zq.user.UserInfo;

/**
 * Launch step after the splash or the guide: a saved user goes straight on, anyone else gets the
 * login form. However it ends (logged in, registered or left), it opens the home screen and, over
 * it, the screen of the "push" extra, as SplashActivity opens it.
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
				SplashActivity.openPush(this, push);
			}
		}
		super.finish();
	}
}
