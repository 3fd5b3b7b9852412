/*
 * Shows the version name from AutoUpdate. When about_update is tapped, it checks for a newer
 * version. If there is one it is downloaded; otherwise the servion_newed message is shown.
 */
package com.brirolor.cocmuh.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brirolor.cocmuh.R;
import com.brirolor.cocmuh.update.AutoUpdate;
import com.brirolor.cocmuh.util.ShowMessage;

/**
 * The app's version and a manual update check.
 */
public class AboutActivity extends BaseActivity {

	private AutoUpdate mAutoUpdate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initHeader(R.string.about_title);
		// Kept in a field so the update button reuses the same instance.
		mAutoUpdate = new AutoUpdate(this, true);
		((TextView) findViewById(R.id.about_version)).setText(mAutoUpdate.getVersionName());
	}

	@Override
	public void onXMLClickListener(View v) {
		super.onXMLClickListener(v);
		switch (v.getId()) {
		case R.id.about_update:
			checkUpdate();
			break;
		}
	}

	/**
	 * Checks and downloads off the main thread; the download ends in a notification.
	 */
	private void checkUpdate() {
		new Thread() {
			@Override
			public void run() {
				if (mAutoUpdate.checkUpdate()) {
					mAutoUpdate.downUpdateFile();
				} else {
					// The toast is posted to the UI thread because this branch runs on the worker
					// thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowMessage.toastShortMsg(AboutActivity.this,
									getString(R.string.servion_newed));
						}
					});
				}
			}
		}.start();
	}
}
