/*
 * Lazily creates one main-looper Handler and hands the same one back on each later call.
 */
package com.tencent;

import android.os.Handler;
import android.os.Looper;

public class ThreadManager {
	private static Handler s_mainHandler = null;

	public static Handler getMainHandler() {
		if (s_mainHandler == null) {
			s_mainHandler = new Handler(Looper.getMainLooper());
		}
		return s_mainHandler;
	}
}
