/*
 * Wraps Android's Toast so any caller with a Context can show a short-duration message in one
 * static call.
 */
package com.brirolor.cocmuh.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示信息
 */
public class ShowMessage {

	/**
	 * Shows a short toast.
	 */
	public static void toastShortMsg(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
