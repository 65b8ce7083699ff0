package com.zq.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zq.home.login.LoginActivity;
import com.zq.home.search.SearchActivity;
import com.zq.kplan.R;
import com.zq.person.PersonInfoActivity;
import com.zq.task.HttpRequest;
import com.zq.user.UserInfo;
import com.zq.util.Common;
import com.zq.util.LocationUtils;
import com.zq.util.MD5Utils;
import com.zq.util.Url;

import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The main screen: the four pages with their tabs, the category list, the personal centre with
 * the unread count, and the position the schools page uses for "nearby".
 */
public class HomeActivity extends Activity {
	Context context;
	public ViewPager viewPager;
	public HomeAdapter adapter;
	LinearLayout l_tab;
	TextView tv_count;
	LocationManager locationManager;

	LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			LocationUtils.latitude = location.getLatitude();
			LocationUtils.longitude = location.getLongitude();
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		init();
	}

	public void init() {
		context = this;
		l_tab = (LinearLayout) findViewById(R.id.l_tab);
		tv_count = (TextView) findViewById(R.id.tv_count);

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		adapter = new HomeAdapter(this);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		selectTab(0);

		// 定位: the last known position at once, then updates
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		for (String provider : locationManager.getProviders(true)) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null) {
				locationListener.onLocationChanged(location);
			}
			locationManager.requestLocationUpdates(provider, 60000, 100, locationListener);
		}
	}

	void selectTab(int position) {
		for (int i = 0; i < l_tab.getChildCount(); i++) {
			((TextView) l_tab.getChildAt(i)).setTextColor(getResources().getColor(
					i == position ? R.color.accent : R.color.text_gray));
		}
	}

	public void tab(View v) {
		viewPager.setCurrentItem(l_tab.indexOfChild(v), true);
	}

	public void search(View v) {
		startActivity(new Intent(context, SearchActivity.class));
	}

	public void person(View v) {
		if (UserInfo.userinfo != null) {
			startActivityForResult(new Intent(context, PersonInfoActivity.class), 100);
		} else {
			startActivity(new Intent(context, LoginActivity.class));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 200: logged out, the counts are gone
		if (resultCode == 200) {
			tv_count.setVisibility(View.GONE);
		}
	}

	/**
	 * Reads the unread counts of the logged-in user: s system notices, c answered questions, t
	 * their total, shown on the personal centre entry.
	 */
	class UnreadTask extends AsyncTask<String, Object, String> {
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				String id = UserInfo.userinfo.getString("id");
				result = HttpRequest.sendGetFormMessage(Url.unread_rows + "?user_id=" + id
						+ "&user_auth=" + MD5Utils.MD5(UserInfo.userinfo.getString("password") + id), "utf-8");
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
			if (result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					if (obj.getInt("code") == 0) {
						Common.unread_xitong = obj.getInt("s");
						Common.unread_zixun = obj.getInt("c");
						Common.unread_total = obj.getInt("t");
						tv_count.setText("" + Common.unread_total);
						tv_count.setVisibility(Common.unread_total == 0 ? View.GONE : View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("home");
		MobclickAgent.onResume(this);
		if (UserInfo.userinfo != null) {
			new UnreadTask().execute();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("home");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		locationManager.removeUpdates(locationListener);
	}
}
