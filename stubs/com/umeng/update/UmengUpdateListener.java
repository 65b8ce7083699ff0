/*
 * Stand-in for the Umeng update SDK, which can't be had here: the listener of an update check.
 */
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
