/*
 * Builds the featured home tab once and fills it from three web endpoints: an auto-advancing pager
 * of activities, a list of organizations, three image banners, plus a fixed category grid. HdTask,
 * HotorgTask and AdTask each follow the same path. onPreExecute shows the last cached JSON from
 * UserInfo on the UI thread, doInBackground fetches fresh JSON, and onPostExecute parses it,
 * overwrites the cache and refreshes the views. HdTask's success starts a Timer that posts message
 * 0 to mhandler every 3000 ms to turn the pager. The l_loading overlay is hidden as soon as any
 * cache exists and is faded out by overfinished once HotorgTask ends.
 */
package com.zq.home.jingxuan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.zq.home.HomeActivity;
import com.zq.home.HuodongInfoActivity;
import com.zq.huodong.HuodongXiangxiActivity;
import com.zq.kplan.R;
import com.zq.org.JigouActivity;
import com.zq.product.ProductActivity;
import com.zq.task.AsyncImageLoader;
import com.zq.task.HttpRequest;
import com.zq.user.UserInfo;
import com.zq.util.Common;
import com.zq.util.DensityUtil;
import com.zq.util.ToastUtils;
import com.zq.util.Url;
import com.zq.view.imageview.RoundedImageView;
import com.zq.view.zqGridView;
import com.zq.view.zqListView;
import com.zq.view.zqViewPager;
import com.zq.webpage.WebActivity;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JingxuanView {
	// 全局变量
	View v;
	Context context;
	LayoutInflater inflater;
	AsyncImageLoader imgloader;
	HomeActivity homeActivity;

	LinearLayout l_ad;// 广告容器

	// 精华活动
	List<JSONObject> ad_list = new ArrayList<JSONObject>();
	/**
	 * Pager of activities backed by ad_list through ad_adapter; mhandler moves it by index.
	 */
	zqViewPager ad_pager;
	public AdPageAdapter ad_adapter;
	/**
	 * Index of the pager page last selected by the auto-scroll, kept separately from the pager so
	 * mhandler can compute the next page.
	 */
	int ad_page = 0;

	// 精华机构
	zqListView g_layout;
	List<JSONObject> jigou_list = new ArrayList<JSONObject>();
	JigouGridAdapter jigou_adapter;

	RoundedImageView ad1;
	RoundedImageView ad2;
	RoundedImageView ad3;

	/**
	 * Each flag turns true once its banner holds a real, scaled image; l_ad is made visible only
	 * when all three are true, and the placeholder path never sets them.
	 */
	boolean ad1_finish = false;
	boolean ad2_finish = false;
	boolean ad3_finish = false;

	ProgressBar progressbar1, progressbar2, progressbar3;

	/**
	 * Last banner array from cache or server; the banner click listener reads entries 0 to 2 from
	 * it by the tapped view.
	 */
	JSONArray ad_result = new JSONArray();

	/**
	 * First visible row and one past the last visible row of g_layout, refreshed on every scroll
	 * callback.
	 */
	int start_index;
	int end_index;
	ScrollView scrollview;

	/**
	 * Width in pixels read once in the constructor; every banner scale factor is derived from it.
	 */
	int screen_width;

	RelativeLayout l_loading;
	Animation loading_anim;

	ImageView iv_loading;

	/**
	 * Created by HdTask on a successful fetch and cancelled by mhandler once the activity is
	 * destroyed.
	 */
	Timer timer;
	TimerTask timerTask;

	/**
	 * Runs on the thread that created this view, so Timer ticks from HdTask can move the pager
	 * safely. Each message 0 advances one page. Once ad_page reaches the last page it wraps back
	 * to page 0. Once the screen is destroyed the timer is cancelled.
	 */
	Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (((Activity) context).isDestroyed()) {
					timer.cancel();
					break;
				}
				// 精华活动广告滚动
				if (ad_page < ad_list.size() - 1) {
					// With three pages the index runs 0, 1, 2 and then the else branch resets it
					// to 0; with an empty list size() - 1 is -1, so it stays at 0.
					ad_page++;
					ad_pager.setCurrentItem(ad_page, true);
				} else {
					ad_page = 0;
					ad_pager.setCurrentItem(ad_page, true);
				}
				break;
			}

		}
	};

	zqGridView g_fenlei;
	LinearLayout l_f;
	JigouFenleiAdapter fenleiAdapter;

	/**
	 * The context is cast to Activity here and in mhandler, so it must be an Activity;
	 * homeActivity is used later to switch its pager and set the school view's category.
	 */
	public JingxuanView(Context context, HomeActivity homeActivity) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.imgloader = new AsyncImageLoader(context);
		this.homeActivity = homeActivity;

		// 屏幕分辨率
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		// widthPixels is the full display width at construction time, e.g. 1080 on a
		// 1080-pixel-wide screen.
		screen_width = dm.widthPixels;

	}

	/*
	 * 初始化加载精华（机构）下的view
	 */
	public View initView() {
		// The inflated root is kept in v, so a second call returns the same view without inflating
		// again or starting the three tasks again.
		if (v == null) {
			v = inflater.inflate(R.layout.activity_jingxuan, null);

			View jingxuan_home = inflater.inflate(R.layout.v_jinghua_info, null);

			LinearLayout l_layout = (LinearLayout) v.findViewById(R.id.l_layout);
			l_layout.addView(jingxuan_home);

			l_loading = (RelativeLayout) jingxuan_home
					.findViewById(R.id.l_loading);
			loading_anim = AnimationUtils.loadAnimation(context,
					R.anim.overloading);
			// The loading overlay starts visible with a spinning icon; a task hides it at once
			// when it finds cached data, and overfinished fades it out later.
			l_loading.setVisibility(View.VISIBLE);

			iv_loading = (ImageView) jingxuan_home
					.findViewById(R.id.iv_loading);

			Animation rotate = AnimationUtils.loadAnimation(context,
					R.anim.roloading);
			iv_loading.startAnimation(rotate);

			scrollview = (ScrollView) v.findViewById(R.id.scrollview);

			g_layout = (zqListView) v.findViewById(R.id.g_layout);
			jigou_adapter = new JigouGridAdapter(context, jigou_list, g_layout);
			g_layout.setAdapter(jigou_adapter);
			// Only onScroll does work: it records the visible row range into start_index and
			// end_index.
			g_layout.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {

				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					start_index = firstVisibleItem;
					end_index = firstVisibleItem + visibleItemCount;
				}
			});
			g_layout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The row position indexes jigou_list directly, and the row's "cid" is passed
					// as the "id" extra; a row lacking "cid" throws JSONException, which is
					// printed and no screen is opened.
					Intent intent = new Intent(context, JigouActivity.class);
					try {
						intent.putExtra("id", jigou_list.get(position)
								.getString("cid"));
						context.startActivity(intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});

			// 精华活动
			ad_pager = (com.zq.view.zqViewPager) jingxuan_home
					.findViewById(R.id.ad_pager);
			ad_adapter = new AdPageAdapter(context, ad_list);
			ad_pager.setAdapter(ad_adapter);
			// execute() runs onPreExecute at once on this thread, and HdTask's onPreExecute
			// touches l_loading and ad_adapter, so both must already be assigned above this line.
			new HdTask().execute();

			l_ad = (LinearLayout) v.findViewById(R.id.l_ad);
			// The banner block stays hidden until all three banner images have been applied.
			l_ad.setVisibility(View.GONE);
			ad1 = (RoundedImageView) jingxuan_home.findViewById(R.id.iv_ad1);
			ad2 = (RoundedImageView) jingxuan_home.findViewById(R.id.iv_ad2);
			ad3 = (RoundedImageView) jingxuan_home.findViewById(R.id.iv_ad3);

			ad1.setCornerRadius(10);
			ad1.setBorderWidth(0);

			ad2.setCornerRadius(10);
			ad2.setBorderWidth(0);

			ad3.setCornerRadius(10);
			ad3.setBorderWidth(0);

			progressbar1 = (ProgressBar) jingxuan_home
					.findViewById(R.id.progressbar1);
			progressbar2 = (ProgressBar) jingxuan_home
					.findViewById(R.id.progressbar2);
			progressbar3 = (ProgressBar) jingxuan_home
					.findViewById(R.id.progressbar3);

			// Each progress bar covers one banner until its image arrives and is hidden there.
			progressbar1.setVisibility(View.VISIBLE);
			progressbar2.setVisibility(View.VISIBLE);
			progressbar3.setVisibility(View.VISIBLE);

			g_fenlei = (zqGridView) v.findViewById(R.id.g_fenlei);

			l_f = (LinearLayout) v.findViewById(R.id.l_f);
			// Tapping the overlay hides it and stores the f1 flag as true, the same flag readf1
			// checks just below to keep it hidden on later builds.
			l_f.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					l_f.setVisibility(View.GONE);
					UserInfo.savef1(context, true);
				}
			});

			// first_f1
			if (UserInfo.readf1(context)) {
				l_f.setVisibility(View.GONE);
			} else {
				l_f.setVisibility(View.VISIBLE);
			}
			fenleiAdapter = new JigouFenleiAdapter(context);
			g_fenlei.setAdapter(fenleiAdapter);
			// A tap switches homeActivity's pager to page 1 and hands the school view a category
			// id and name taken from Common.type_list at the same position.
			g_fenlei.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// 设置选择学校secondview

					homeActivity.viewPager.setCurrentItem(1, true);
					// the last cell, "所有分类", sets no category
					if (position == 7) {
						// Passes "-1" as the id; positions 0 to 6 instead read entry position of
						// Common.type_list, which must hold at least that many entries or
						// JSONException is printed and no category is set.
						homeActivity.adapter.xuexiaoView.setFenlei("-1", "所有分类");
						return;
					}
					try {
						homeActivity.adapter.xuexiaoView.setFenlei(
								Common.type_list.getJSONObject(position)
										.getString("id"), Common.type_list
										.getJSONObject(position).getString(
												"name"));
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			});

			ad1.setOnClickListener(listener);
			ad2.setOnClickListener(listener);
			ad3.setOnClickListener(listener);

			// Started only after ad1 to ad3, their progress bars and l_ad are found, because
			// AdTask's onPreExecute may draw cached banners into them straight away.
			new AdTask().execute();

			// 精华机构
			new HotorgTask().execute();
		}

		return v;
	}

	/**
	 * Hides the same overlay as the l_f tap and saves the same flag, f1.
	 */
	public void setjiaocheng() {
		l_f.setVisibility(View.GONE);
		UserInfo.savef1(context, true);

	}

	/**
	 * Plays loading_anim on the overlay and removes it 200 ms later. The Handler is bound to the
	 * calling thread's looper, which is the UI thread for every caller shown.
	 */
	public void overfinished() {
		l_loading.startAnimation(loading_anim);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				l_loading.setVisibility(View.GONE);
			}
		}, 200);
	}

	/*
	 * 精华活动
	 */
	class HdTask extends AsyncTask<String, Object, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows cached activities before the network call; rows are appended here and replaced
			// by clear() in onPostExecute, so the list is not doubled.
			String hdtask = UserInfo.readCache(context, "hdtask");

			if (hdtask != null && !hdtask.equals("")) {

				l_loading.setVisibility(View.GONE);
				try {
					JSONArray result = new JSONArray(hdtask);

					for (int i = 0; i < result.length(); i++) {
						ad_list.add(result.getJSONObject(i));
					}
					ad_adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				// A socket timeout yields null, and onPostExecute then leaves the cached rows on
				// screen.
				result = HttpRequest.sendGetFormMessage(Url.home_hd, "utf-8");
			} catch (SocketTimeoutException e) {
				// 请求超时返回null
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {

				try {
					ToastUtils.ShowInfoMessage(result);
					// Parsing comes before saveCache, so a response that is not a JSON array
					// throws first and never replaces the good cache.
					JSONArray result_array = new JSONArray(result);
					UserInfo.saveCache(context, "hdtask", result);

					ad_list.clear();
					for (int i = 0; i < result_array.length(); i++) {
						ad_list.add(result_array.getJSONObject(i));
					}
					ad_adapter.notifyDataSetChanged();

					timerTask = new TimerTask() {
						@Override
						public void run() {
							// 发送消息通知Handler更新UI
							mhandler.sendEmptyMessage(0);
						}
					};
					timer = new Timer();
					// Delay 0 fires the first tick at once and then every 3000 ms; the TimerTask
					// runs on the Timer's own thread and only sends a message, leaving the pager
					// change to mhandler.
					timer.schedule(timerTask, 0, 3000);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/*
	 * 精华机构
	 */
	class HotorgTask extends AsyncTask<String, Object, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Same cache-first step as HdTask, for organizations under the "hotorg" key.
			String hotorg = UserInfo.readCache(context, "hotorg");

			if (hotorg != null && !hotorg.equals("")) {

				l_loading.setVisibility(View.GONE);
				try {
					JSONArray result = new JSONArray(hotorg);

					for (int i = 0; i < result.length(); i++) {
						jigou_list.add(result.getJSONObject(i));
					}
					jigou_adapter.notifyDataSetChanged();

					// The 500 ms delay lets the list lay out its new rows before the scroll view
					// is returned to the top and the overlay is faded.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							scrollview.scrollTo(0, 0);
							overfinished();
						}
					}, 500);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				// As in HdTask, a timeout makes the result null and routes to the else branch
				// below.
				result = HttpRequest.sendGetFormMessage(Url.hot_org, "utf-8");
			} catch (SocketTimeoutException e) {
				// 请求超时返回null
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {

				try {
					ToastUtils.ShowInfoMessage(result);
					JSONArray result_array = new JSONArray(result);
					// Reached only when the text parsed as a JSON array, so the cache holds
					// parseable data only.
					UserInfo.saveCache(context, "hotorg", result);

					jigou_list.clear();
					for (int i = 0; i < result_array.length(); i++) {
						jigou_list.add(result_array.getJSONObject(i));
					}
					jigou_adapter.notifyDataSetChanged();

					// Same delayed scroll-to-top and fade as the cached path, now for the fresh
					// rows.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							scrollview.scrollTo(0, 0);
							overfinished();
						}
					}, 500);
				} catch (JSONException e) {
					e.printStackTrace();
					// A parse failure still fades the overlay, so the spinner does not stay over
					// the tab.
					overfinished();
				}
			} else {
				// Timeout or other failure also ends in overfinished; with this, each of the three
				// branches here removes the overlay.
				overfinished();
			}
		}
	}

	/*
	 * 精华广告类
	 */
	class AdTask extends AsyncTask<String, Object, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cached banners under "adtask" are drawn before the fetch; ad_result is set so taps
			// work on cached data.
			String ad_task = UserInfo.readCache(context, "adtask");

			if (ad_task != null && !ad_task.equals("")) {

				l_loading.setVisibility(View.GONE);

				try {
					JSONArray result = new JSONArray(ad_task);
					ad_result = result;
					for (int i = 0; i < result.length(); i++) {
						final int finalI = i;

						// Entries at index 3 and beyond are loaded but drawn into no view, since
						// only indexes 0 to 2 map to ad1 to ad3.
						Bitmap img = imgloader.loadBitmap(
								result.getJSONObject(i).getString("f_img_url"),
								new AsyncImageLoader.ImageCallback() {
									@Override
									public void imageLoaded(Bitmap image,
											String imageUrl) {
										// Callback path for a banner image: the same scaling as
										// the direct path is applied to the matching view, and its
										// progress bar is hidden.
										if (finalI == 0) {
											Matrix matrix = new Matrix();
											// Scales the image to half the screen less 15 dp. E.g.
											// if the width is 1080 and dip2px returns 45, (540 -
											// 45) / 990 for a 990×400 image gives 0.5, so the view
											// becomes 495×200.
											float rate = (float) ((screen_width / 2) - DensityUtil
													.dip2px(context, 15))
													/ (float) image.getWidth();
											matrix.postScale(rate, rate);

											ad1.setImageMatrix(matrix);

											ad1.setLayoutParams(new RelativeLayout.LayoutParams(
													(int) (image.getWidth() * rate),
													(int) (image.getHeight() * rate)));
											ad1.setImageBitmap(image);
											progressbar1
													.setVisibility(View.GONE);
											ad1_finish = true;
										} else if (finalI == 1) {

											Matrix matrix = new Matrix();
											float rate = (float) ((screen_width / 2) - DensityUtil
													.dip2px(context, 15))
													/ (float) image.getWidth();
											matrix.postScale(rate, rate);

											ad2.setImageMatrix(matrix);

											ad2.setLayoutParams(new RelativeLayout.LayoutParams(
													(int) (image.getWidth() * rate),
													(int) (image.getHeight() * rate)));
											ad2.setImageBitmap(image);
											progressbar2
													.setVisibility(View.GONE);
											ad2_finish = true;

										} else if (finalI == 2) {
											Matrix matrix = new Matrix();
											float rate = (float) ((screen_width / 2) - DensityUtil
													.dip2px(context, 15))
													/ (float) image.getWidth();
											matrix.postScale(rate, rate);

											ad3.setImageMatrix(matrix);

											ad3.setLayoutParams(new RelativeLayout.LayoutParams(
													(int) (image.getWidth() * rate),
													(int) (image.getHeight() * rate)));
											ad3.setImageBitmap(image);
											progressbar3
													.setVisibility(View.GONE);
											ad3_finish = true;
										}
										// l_ad appears only after the third of the three flags
										// turns true, in whatever order the images arrive.
										if (ad1_finish && ad2_finish
												&& ad3_finish)
											l_ad.setVisibility(View.VISIBLE);
									}
								});
						// A non-null return is drawn right away; otherwise the placeholder is
						// shown until the callback supplies the image.
						if (img != null) {
							if (finalI == 0) {
								Matrix matrix = new Matrix();
								float rate = (float) ((screen_width / 2) - DensityUtil
										.dip2px(context, 15))
										/ (float) img.getWidth();
								matrix.postScale(rate, rate);

								ad1.setImageMatrix(matrix);

								ad1.setLayoutParams(new RelativeLayout.LayoutParams(
										(int) (img.getWidth() * rate),
										(int) (img.getHeight() * rate)));
								ad1.setImageBitmap(img);
								progressbar1.setVisibility(View.GONE);
								ad1_finish = true;
							} else if (finalI == 1) {

								Matrix matrix = new Matrix();
								float rate = (float) ((screen_width / 2) - DensityUtil
										.dip2px(context, 15))
										/ (float) img.getWidth();
								matrix.postScale(rate, rate);

								ad2.setImageMatrix(matrix);

								ad2.setLayoutParams(new RelativeLayout.LayoutParams(
										(int) (img.getWidth() * rate),
										(int) (img.getHeight() * rate)));
								ad2.setImageBitmap(img);
								progressbar2.setVisibility(View.GONE);
								ad2_finish = true;

							} else if (finalI == 2) {
								Matrix matrix = new Matrix();
								float rate = (float) ((screen_width / 2) - DensityUtil
										.dip2px(context, 15))
										/ (float) img.getWidth();
								matrix.postScale(rate, rate);

								ad3.setImageMatrix(matrix);

								ad3.setLayoutParams(new RelativeLayout.LayoutParams(
										(int) (img.getWidth() * rate),
										(int) (img.getHeight() * rate)));
								ad3.setImageBitmap(img);
								progressbar3.setVisibility(View.GONE);
								ad3_finish = true;
							}
							if (ad1_finish && ad2_finish && ad3_finish) {
								l_ad.setVisibility(View.VISIBLE);
							}
						} else {// 图片获取为空
							if (finalI == 0) {
								Matrix matrix = new Matrix();
								// Placeholder sizing assumes a 600×300 image: with a width of
								// 1080, rate is 1.8 and the view becomes 1080×540, full width at a
								// 2:1 ratio.
								float rate = (float) screen_width / 600;
								matrix.postScale(rate, rate);
								ad1.setImageMatrix(matrix);

								ad1.setLayoutParams(new RelativeLayout.LayoutParams(
										(int) (600 * rate), (int) (300 * rate)));
								ad1.setImageResource(R.drawable.bg_demo);

							} else if (finalI == 1) {

								Matrix matrix = new Matrix();
								float rate = (float) screen_width / 600;
								matrix.postScale(rate, rate);
								ad2.setImageMatrix(matrix);

								ad2.setLayoutParams(new RelativeLayout.LayoutParams(
										(int) (600 * rate), (int) (300 * rate)));
								ad2.setImageResource(R.drawable.bg_demo);

							} else if (finalI == 2) {

								Matrix matrix = new Matrix();
								float rate = (float) screen_width / 600;
								matrix.postScale(rate, rate);
								ad3.setImageMatrix(matrix);

								ad3.setLayoutParams(new RelativeLayout.LayoutParams(
										(int) (600 * rate), (int) (300 * rate)));
								ad3.setImageResource(R.drawable.bg_demo);
							}
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				result = HttpRequest.sendGetFormMessage(Url.home_ad, "utf-8");
			} catch (SocketTimeoutException e) {
				// 请求超时返回null
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					ToastUtils.ShowInfoMessage(result);
					JSONArray result_array = new JSONArray(result);
					// As in the other tasks, the cache is written only after the response parses.
					UserInfo.saveCache(context, "adtask", result);

					// Replaces the cached array, so taps now resolve against the fresh banner
					// entries.
					ad_result = result_array;

					for (int i = 0; i < result_array.length(); i++) {
						final int finalI = i;

						// Same per-index drawing as the cached path, applied to the fresh array.
						Bitmap img = imgloader.loadBitmap(result_array
								.getJSONObject(i).getString("f_img_url"),
								new AsyncImageLoader.ImageCallback() {

									@Override
									public void imageLoaded(Bitmap image,
											String imageUrl) {
										if (finalI == 0) {
											Matrix matrix = new Matrix();
											float rate = (float) ((screen_width / 2) - DensityUtil
													.dip2px(context, 15))
													/ (float) image.getWidth();
											matrix.postScale(rate, rate);

											ad1.setImageMatrix(matrix);

											ad1.setLayoutParams(new RelativeLayout.LayoutParams(
													(int) (image.getWidth() * rate),
													(int) (image.getHeight() * rate)));
											ad1.setImageBitmap(image);
											progressbar1
													.setVisibility(View.GONE);
											ad1_finish = true;
										} else if (finalI == 1) {

											Matrix matrix = new Matrix();
											float rate = (float) ((screen_width / 2) - DensityUtil
													.dip2px(context, 15))
													/ (float) image.getWidth();
											matrix.postScale(rate, rate);

											ad2.setImageMatrix(matrix);

											ad2.setLayoutParams(new RelativeLayout.LayoutParams(
													(int) (image.getWidth() * rate),
													(int) (image.getHeight() * rate)));
											ad2.setImageBitmap(image);
											progressbar2
													.setVisibility(View.GONE);
											ad2_finish = true;

										} else if (finalI == 2) {
											Matrix matrix = new Matrix();
											float rate = (float) ((screen_width / 2) - DensityUtil
													.dip2px(context, 15))
													/ (float) image.getWidth();
											matrix.postScale(rate, rate);

											ad3.setImageMatrix(matrix);

											ad3.setLayoutParams(new RelativeLayout.LayoutParams(
													(int) (image.getWidth() * rate),
													(int) (image.getHeight() * rate)));
											ad3.setImageBitmap(image);
											progressbar3
													.setVisibility(View.GONE);
											ad3_finish = true;
										}
										if (ad1_finish && ad2_finish
												&& ad3_finish)
											l_ad.setVisibility(View.VISIBLE);
									}
								});
						// The fresh image draws over any cached one and sets the matching finish
						// flag again.
						if (img != null) {
							if (finalI == 0) {
								Matrix matrix = new Matrix();
								float rate = (float) ((screen_width / 2) - DensityUtil
										.dip2px(context, 15))
										/ (float) img.getWidth();
								matrix.postScale(rate, rate);

								ad1.setImageMatrix(matrix);

								ad1.setLayoutParams(new RelativeLayout.LayoutParams(
										(int) (img.getWidth() * rate),
										(int) (img.getHeight() * rate)));
								ad1.setImageBitmap(img);
								progressbar1.setVisibility(View.GONE);
								ad1_finish = true;
							} else if (finalI == 1) {

								Matrix matrix = new Matrix();
								float rate = (float) ((screen_width / 2) - DensityUtil
										.dip2px(context, 15))
										/ (float) img.getWidth();
								matrix.postScale(rate, rate);

								ad2.setImageMatrix(matrix);

								ad2.setLayoutParams(new RelativeLayout.LayoutParams(
										(int) (img.getWidth() * rate),
										(int) (img.getHeight() * rate)));
								ad2.setImageBitmap(img);
								progressbar2.setVisibility(View.GONE);
								ad2_finish = true;

							} else if (finalI == 2) {
								Matrix matrix = new Matrix();
								float rate = (float) ((screen_width / 2) - DensityUtil
										.dip2px(context, 15))
										/ (float) img.getWidth();
								matrix.postScale(rate, rate);

								ad3.setImageMatrix(matrix);

								ad3.setLayoutParams(new RelativeLayout.LayoutParams(
										(int) (img.getWidth() * rate),
										(int) (img.getHeight() * rate)));
								ad3.setImageBitmap(img);
								progressbar3.setVisibility(View.GONE);
								ad3_finish = true;
							}
							if (ad1_finish && ad2_finish && ad3_finish) {
								l_ad.setVisibility(View.VISIBLE);
							}
						} else {// 图片获取为空
							// The placeholder leaves the finish flag and progress bar unchanged,
							// so l_ad stays hidden until a real image arrives.
							if (finalI == 0) {
								Matrix matrix = new Matrix();
								float rate = (float) screen_width / 600;
								matrix.postScale(rate, rate);
								ad1.setImageMatrix(matrix);

								ad1.setLayoutParams(new RelativeLayout.LayoutParams(
										(int) (600 * rate), (int) (300 * rate)));
								ad1.setImageResource(R.drawable.bg_demo);

							} else if (finalI == 1) {

								Matrix matrix = new Matrix();
								float rate = (float) screen_width / 600;
								matrix.postScale(rate, rate);
								ad2.setImageMatrix(matrix);

								ad2.setLayoutParams(new RelativeLayout.LayoutParams(
										(int) (600 * rate), (int) (300 * rate)));
								ad2.setImageResource(R.drawable.bg_demo);

							} else if (finalI == 2) {

								Matrix matrix = new Matrix();
								float rate = (float) screen_width / 600;
								matrix.postScale(rate, rate);
								ad3.setImageMatrix(matrix);

								ad3.setLayoutParams(new RelativeLayout.LayoutParams(
										(int) (600 * rate), (int) (300 * rate)));
								ad3.setImageResource(R.drawable.bg_demo);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	}

	/** 广告点击事件 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Maps the tapped banner to its entry in ad_result: iv_ad1 is 0, iv_ad2 is 1, iv_ad3
			// is 2.
			int id = 0;
			switch (v.getId()) {
			case R.id.iv_ad1:
				id = 0;
				break;
			case R.id.iv_ad2:
				id = 1;
				break;
			case R.id.iv_ad3:
				id = 2;
				break;
			}

			// Nothing happens on a tap before any banner array has been loaded from cache or
			// server.
			if (ad_result.length() != 0) {
				try {
					JSONObject jobj = ad_result.getJSONObject(id);
					Intent intent = new Intent();
					// f_type chooses the target screen; f_additional is passed as the main extra,
					// and any type other than 0 to 4 builds an intent that is never started.
					switch (jobj.getInt("f_type")) {
					case 0:// 活动
						intent.setClass(context, HuodongInfoActivity.class);
						intent.putExtra("id", jobj.getString("f_additional"));
						context.startActivity(intent);
						break;
					case 1:// 网页

						intent.setClass(context, WebActivity.class);
						intent.putExtra("addition", jobj.getString("f_additional"));
						intent.putExtra("name", jobj.getString("f_name"));
						context.startActivity(intent);
						break;
					case 2:// 机构

						intent.setClass(context, JigouActivity.class);

						intent.putExtra("id", jobj.getString("f_additional"));// 机构id

						context.startActivity(intent);
						break;
					case 3:// 分类

						intent.setClass(context, ProductActivity.class);
						intent.putExtra("id", jobj.getString("f_additional"));
						// For category banners the "cid" extra carries f_name, not an id.
						intent.putExtra("cid", jobj.getString("f_name"));
						context.startActivity(intent);
						break;
					case 4:
						intent.setClass(context, HuodongXiangxiActivity.class);
						intent.putExtra("id", jobj.getString("f_additional"));
						context.startActivity(intent);
						break;

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	};
}
