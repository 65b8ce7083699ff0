/*
 * Startup step: deletes the image folder under Common.PATH, re-creates the file layout, then opens
 * SplashActivity and finishes itself.
 */
package com.zq.kplan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zq.splash.SplashActivity;
import com.zq.util.Common;
import com.zq.util.FileUtils;
import com.zq.util.ToastUtils;

import java.io.IOException;

public class MainActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Deletion runs before initFile; an IOException from either is only logged, and startup
		// still continues.
		try {
			FileUtils.deleteFile(Common.PATH+Common.IMG_PATH);
			FileUtils.initFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Intent i=new Intent(this,SplashActivity.class);
		ToastUtils.ShowErrorMessage(i.toUri(Intent.URI_INTENT_SCHEME));
		startActivity(i);
		finish();
	}
}
