/*
 * Opens the ShareSDK one-key share panel and fills in the share fields only when the user presses
 * share, choosing title, text and comment by the name of each checked platform; url and imgurl go
 * into every matched branch.
 */
package com.zq.util;

import android.content.Context;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.CustomerLogo;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.PlatformListFakeActivity;

import com.zq.kplan.R;

import java.util.List;

public class ShareUtils {

	/**
	 * Wechat and QQ get content1 as text and comment; QZone, WechatFavorite, WechatMoments and
	 * SinaWeibo get content2.
	 */
	public static void showShare(Context context,String title,String url,String content1,String content2,String imgurl) {
		// The SDK is initialised before the OnekeyShare is built, and on each call.
		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize(); 
		// The listener captures oks, so fields set here land on the same instance that show
		// opened.
		oks.setOnShareButtonClickListener(new PlatformListFakeActivity.OnShareButtonClickListener() {
				
			@Override
			public void onClick(View v,List<Object> checkPlatforms) {
				 for(Object obj : checkPlatforms){
					 // Custom logo entries run their own click listener and skip the platform
					 // field setup.
					 if (obj instanceof CustomerLogo) {
						 CustomerLogo customerLogo = (CustomerLogo)obj;
						 customerLogo.listener.onClick(v);
						continue;
					}
					 // Any entry that is not a CustomerLogo is cast to Platform, so another type
					 // would throw ClassCastException.
					 Platform plat = (Platform) obj;
					 String name = plat.getName();
					// Names are matched exactly; if several platforms are checked, each matching
					// pass overwrites the same oks fields, so the last matching one in the list
					// wins.
					if (name.equals("Wechat") || name.equals("QQ") ) {
						oks.setTitle(title);
						oks.setTitleUrl(url); 
						oks.setText(content1);
						oks.setImageUrl(imgurl);
						oks.setUrl(url);
						oks.setComment(content1);
						oks.setSite(context.getString(R.string.app_name));
						oks.setSiteUrl(url);
					}else if (name.equals("QZone") || name.equals("WechatFavorite")) {
						oks.setTitle(title);
						oks.setTitleUrl(url);  
						oks.setText(content2);
						oks.setImageUrl(imgurl);
						oks.setUrl(url);
						oks.setComment(content2);
						oks.setSite(context.getString(R.string.app_name));
						oks.setSiteUrl(url);
					}else if (name.equals("WechatMoments")) {
						// Moments uses the description as its title, so content2 appears as both
						// title and text.
						oks.setTitle(content2);//分享的主题为描述
						oks.setTitleUrl(url);
						oks.setText(content2);
						oks.setImageUrl(imgurl);
						oks.setUrl(url);
						oks.setComment(content2);
						oks.setSite(context.getString(R.string.app_name));
						oks.setSiteUrl(url);
					}else if (name.equals("SinaWeibo")) {
						oks.setTitle(title);
						oks.setTitleUrl(url);
						// The link is appended with no separator, e.g. content2 "Hi" and url "u"
						// give the text "Hiu".
						oks.setText(content2+url);
						oks.setImageUrl(imgurl);
						oks.setUrl(url);
						oks.setComment(content2); 
						oks.setSite(context.getString(R.string.app_name));
						oks.setSiteUrl(url);
					}
				}
			}
		});
		// 启动分享
		oks.show(context);

	}
}
