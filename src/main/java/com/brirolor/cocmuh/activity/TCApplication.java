/*
 * Sets up shared state when the process starts. It creates one Solley request queue, takes the
 * shared ActivityManager and starts UcsAssistService. Activities reach the queue and the manager
 * through the getters. For example, SettingActivity casts getApplication() to this class to finish
 * the other activities when the user logs out.
 */
package com.brirolor.cocmuh.activity;

import android.app.Application;
import android.content.Intent;

import com.brirolor.cocassistlib.solly.RequestQueue;
import com.brirolor.cocassistlib.solly.util.Solley;
import com.brirolor.cocassistlib.ucs.UcsAssistService;

public class TCApplication extends Application {
	
	private RequestQueue mMainRequestQueue;
	private ActivityManager mActivityManager = null;
	
	@Override
	public void onCreate() {
		super.onCreate();
		initMainQueue();
		mActivityManager = ActivityManager.getScreenManager();
		startService(new Intent(this, UcsAssistService.class));
	}
	
	private void initMainQueue() {
		// Built with the application context, so the queue is tied to the process rather than to
		// any single activity.
		mMainRequestQueue = Solley.newRequestQueue(getApplicationContext());
	}

	public ActivityManager getActivityManager() {
		return mActivityManager;
	}

	public void setActivityManager(ActivityManager activityManager) {
		this.mActivityManager = activityManager;
	}

	public RequestQueue getMainRequestQueue() {
		return mMainRequestQueue;
	}

}
