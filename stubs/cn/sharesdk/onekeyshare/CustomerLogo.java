/*
 * Stand-in for the ShareSDK, which can't be had here: a custom entry of the share panel.
 */
package cn.sharesdk.onekeyshare;

import android.view.View;

public class CustomerLogo {
	public View.OnClickListener listener;
}
