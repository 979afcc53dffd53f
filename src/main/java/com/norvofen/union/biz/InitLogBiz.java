/*
 * Reads device memory through ActivityManager for the context it was built with.
 */
package com.norvofen.union.biz;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Device facts for the start-up checks.
 */
public class InitLogBiz {
	private final Context mContext;

	private InitLogBiz(Context context) {
		mContext = context;
	}

	/**
	 * Returns a new instance on every call, so nothing is cached or shared between callers.
	 */
	public static InitLogBiz getInstance(Context context) {
		return new InitLogBiz(context);
	}

	/** The device's total memory in MB. */
	public int getTotalMemory() {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
		// totalMem is in bytes, so dividing by 1024*1024 gives whole MB, rounded down: 3221225472
		// bytes gives 3072.
		return (int) (info.totalMem / (1024 * 1024));
	}
}
