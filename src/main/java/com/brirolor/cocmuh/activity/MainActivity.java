/*
 * Opens only when TCSessionManager has a session; otherwise it hands over to LoginActivity. With a
 * session, it starts TCMHService and starts AutoUpdate once per process. It loads ads into the
 * pager without a loading dialog. The unlock and monitor tabs go to MonitorDoorOpreationProcess on
 * this activity's request queue.
 */
package com.brirolor.cocmuh.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.brirolor.cocassistlib.solly.Response;
import com.brirolor.cocassistlib.solly.SolleyException;
import com.brirolor.cocmuh.R;
import com.brirolor.cocmuh.analysis.GetAdInfosReqAnalysis;
import com.brirolor.cocmuh.model.AdInfo;
import com.brirolor.cocmuh.process.MonitorDoorOpreationProcess;
import com.brirolor.cocmuh.server.Session;
import com.brirolor.cocmuh.server.TCMHService;
import com.brirolor.cocmuh.server.TCSessionManager;
import com.brirolor.cocmuh.update.AutoUpdate;
import com.brirolor.cocmuh.view.AdViewPagerAdapter;

import java.util.List;

/**
 * Home screen: the community's ads, unlock, door monitoring, notices and settings.
 */
public class MainActivity extends BaseActivity {

	/**
	 * AutoUpdate keeps checking on its own timer, so it is created once per process.
	 */
	private static boolean sAutoUpdateStarted = false;

	private ViewPager mAdPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Session session = TCSessionManager.get().getSession();
		if (session == null) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			// Returning before setContentView means none of the views below are touched.
			return;
		}
		setContentView(R.layout.activity_main);
		initHeader(R.string.app_name);
		// Made visible so the i_header_setting case below can be tapped.
		findViewById(R.id.i_header_setting).setVisibility(View.VISIBLE);
		mAdPager = (ViewPager) findViewById(R.id.vp_main_ad);

		// Runs on every create; startService on a service that is already running does not start a
		// second one.
		startService(new Intent(this, TCMHService.class));
		// The static flag outlives this activity, so reopening the home screen creates no second
		// AutoUpdate. It gets the application context, not this screen.
		if (!sAutoUpdateStarted) {
			sAutoUpdateStarted = true;
			new AutoUpdate(getApplicationContext());
		}
		loadAds(session);
	}

	private void loadAds(Session session) {
		addRequest(new GetAdInfosReqAnalysis(session.getCur_Sign(), session.getH_AutoID(),
				new Response.Listener<List<AdInfo>>() {

					@Override
					public void onResponse(List<AdInfo> list) {
						// Each response installs a new adapter, replacing what the pager showed.
						mAdPager.setAdapter(new AdViewPagerAdapter(MainActivity.this, list));
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(SolleyException exception) {
						// No ads just leaves the pager empty; other errors get the common toasts.
						if (exception.getErrorCode() != SolleyException.ErrorEnum.ERROR_NULL.getCode()) {
							MainActivity.this.onErrorResponse(exception);
						}
					}
				}));
	}

	@Override
	public void onXMLClickListener(View v) {
		super.onXMLClickListener(v);
		switch (v.getId()) {
		case R.id.a_main_tab1:
			// Each tap builds a new process object for its action type, and execute starts its
			// work.
			new MonitorDoorOpreationProcess(this, getMainRequestQueue(),
					MonitorDoorOpreationProcess.ActionType.UNLOCK).execute();
			break;
		case R.id.a_main_tab2:
			new MonitorDoorOpreationProcess(this, getMainRequestQueue(),
					MonitorDoorOpreationProcess.ActionType.SURVEILLANCE).execute();
			break;
		case R.id.a_main_tab3:
			startActivity(new Intent(this, NoticeActivity.class));
			break;
		case R.id.i_header_setting:
			startActivity(new Intent(this, SettingActivity.class));
			break;
		}
	}
}
