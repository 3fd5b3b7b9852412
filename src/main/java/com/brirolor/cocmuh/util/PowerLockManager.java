/*
 * Wraps one wake lock that turns the screen on and keeps it bright; isHeld checks pair each
 * acquire with one release.
 */
package com.brirolor.cocmuh.util;

import android.content.Context;
import android.os.PowerManager;

/**
 * 屏幕唤醒锁
 */
public class PowerLockManager {

	private static final String TAG = "cocmuh:PowerLockManager";

	private PowerManager.WakeLock mWakeLock;

	/**
	 * A bright-screen lock that also turns the screen on when acquired.
	 */
	public PowerLockManager(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
	}

	/**
	 * 点亮并保持屏幕
	 */
	public void acquireLock() {
		// Wake locks are reference-counted by default, so this check keeps repeated acquires from
		// needing as many releases.
		if (!mWakeLock.isHeld()) {
			mWakeLock.acquire();
		}
	}

	/**
	 * 释放锁 (only when held)
	 */
	public void releaseLock() {
		if (mWakeLock.isHeld()) {
			mWakeLock.release();
		}
	}
}
