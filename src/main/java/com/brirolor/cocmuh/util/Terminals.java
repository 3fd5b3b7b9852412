/*
 * Caches the display's pixel width and height once, when the class first loads, in static fields
 * that callers read directly.
 */
package com.brirolor.cocmuh.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * 终端屏幕信息
 */
public class Terminals {

	/** 屏幕宽度(像素) */
	public static int widthPixels;
	/** 屏幕高度(像素) */
	public static int heightPixels;

	static {
		// Resources.getSystem() needs no Context, so it works in a static initializer; the values
		// are never refreshed after loading.
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		widthPixels = dm.widthPixels;
		heightPixels = dm.heightPixels;
	}
}
