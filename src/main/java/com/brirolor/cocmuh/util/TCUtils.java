/*
 * Static helpers that share no state. They check for blank strings, tell whether this app owns the
 * foreground task, format the local time as a timestamp, return the external-storage path when it
 * is mounted, and report whether the active network is connected Wi-Fi. Each method reads a system
 * service or the environment itself and keeps nothing between calls.
 */
package com.brirolor.cocmuh.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 通用工具
 */
public class TCUtils {

	/**
	 * True for null or a string that is empty after trim.
	 */
	public static boolean isEmpty(String str) {
		// Trimming first means a whitespace-only string such as "  " counts as empty, so callers
		// need not trim before checking.
		return str == null || str.trim().length() == 0;
	}

	/**
	 * Whether the top task's top activity belongs to this app.
	 */
	public static boolean isRunningForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null) {
			return false;
		}
		// Only the first, most recent task is needed. A null or empty list means no task is known,
		// which reads as not in the foreground.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks == null || tasks.isEmpty()) {
			return false;
		}
		ComponentName top = tasks.get(0).topActivity;
		return top != null && context.getPackageName().equals(top.getPackageName());
	}

	/**
	 * 当前时间, "yyyy-MM-dd HH:mm:ss"
	 */
	public static String getCurrentTime() {
		// A new formatter is built on each call, because SimpleDateFormat is not thread-safe; the
		// result uses the default locale and time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
	}

	/**
	 * The external storage path when it is mounted, else "".
	 */
	public static String getRootSDCard() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().getPath();
		}
		return "";
	}

	/**
	 * Whether the active network is Wi-Fi and connected.
	 */
	public static boolean checkWifiConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network yields null and false. An active network that is not Wi-Fi also yields
		// false, as does Wi-Fi that is not yet connected.
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnected();
	}
}
