/*
 * Stand-in for the Tencent XGPush SDK, which can't be had here: there is no push service, so
 * registering does nothing.
 */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushManager {
	public static void registerPush(Context context, String account) {
	}
}
