/*
 * Stand-in for the ShareSDK's one-key share, which can't be had here: show() picks one platform
 * ("Wechat") as a person would, lets the share-button listener fill the content for it, and then
 * shares that content through Android's ACTION_SEND chooser.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;

import cn.sharesdk.framework.Platform;

import java.util.ArrayList;
import java.util.List;

public class OnekeyShare {
	private PlatformListFakeActivity.OnShareButtonClickListener listener;
	private String title = "", text = "", url = "";

	public void disableSSOWhenAuthorize() {
	}

	public void setOnShareButtonClickListener(PlatformListFakeActivity.OnShareButtonClickListener l) {
		listener = l;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Unlike ShareSDK, the image URL is dropped; only title, text and url get shared.
	 */
	public void setImageUrl(String imageUrl) {
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setComment(String comment) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void show(Context context) {
		if (listener != null) {
			List<Object> platforms = new ArrayList<Object>();
			platforms.add(new Platform("Wechat"));
			listener.onClick(null, platforms);
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, text + " " + url);
		context.startActivity(Intent.createChooser(send, title));
	}
}
