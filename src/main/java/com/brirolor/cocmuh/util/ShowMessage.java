package com.brirolor.cocmuh.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 提示信息
 */
public class ShowMessage {

	/**
	 * Shows a short toast. Called off the main thread, it is posted to the main looper.
	 */
	public static void toastShortMsg(final Context context, final String msg) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
