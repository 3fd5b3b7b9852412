/*
 * Process-wide singleton holding the open screens in a stack guarded by this object's lock; each
 * Activity is held at most once.
 */
package com.brirolor.cocmuh.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * The app's open screens, pushed in onCreate and popped in onDestroy, so that logout and a forced
 * offline can finish them.
 */
public class ActivityManager {

	private static final ActivityManager INSTANCE = new ActivityManager();

	private final Stack<Activity> mActivities = new Stack<Activity>();

	private ActivityManager() {
	}

	public static ActivityManager getScreenManager() {
		return INSTANCE;
	}

	public synchronized void pushActivity(Activity activity) {
		// Null and an activity already held are ignored, so pushing the same activity again adds
		// nothing.
		if (activity != null && !mActivities.contains(activity)) {
			mActivities.push(activity);
		}
	}

	public synchronized void popActivity(Activity activity) {
		mActivities.remove(activity);
	}

	/**
	 * Finishes every held activity that is not of the given class (null finishes all) and stops
	 * holding them.
	 */
	public void finishAllActivityExceptOne(Class<?> cls) {
		List<Activity> toFinish = new ArrayList<Activity>();
		synchronized (this) {
			for (Activity activity : mActivities) {
				// The class match is exact, so a subclass of cls is finished. Example: with Main,
				// Setting and Login held and cls LoginActivity.class, Main and Setting finish and
				// Login stays.
				if (cls == null || !activity.getClass().equals(cls)) {
					toFinish.add(activity);
				}
			}
			// They are removed before finishing, so the pops made later in their onDestroy find
			// nothing, and finish is called outside the lock.
			mActivities.removeAll(toFinish);
		}
		for (Activity activity : toFinish) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/** Whether any activity of the app is open. */
	public synchronized boolean isHasActivityActived() {
		return !mActivities.isEmpty();
	}
}
