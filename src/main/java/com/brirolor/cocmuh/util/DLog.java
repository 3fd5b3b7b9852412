/*
 * Static debug and verbose logging through android.util.Log; the tag passes through unchanged and
 * the message goes through String.valueOf.
 */
package com.brirolor.cocmuh.util;

import android.util.Log;

/**
 * 日志工具
 */
public class DLog {

	/**
	 * Debug log. A null message is logged as "null" (android.util.Log refuses null).
	 */
	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	/**
	 * Verbose log.
	 */
	public static void v(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}
}
