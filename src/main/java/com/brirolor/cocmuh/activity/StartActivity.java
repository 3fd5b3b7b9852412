/*
 * Picks the first screen at launch from the account and password saved by SPU. When both are
 * present it sends one login request. A reply is stored as the current session in TCSessionManager
 * before the home screen opens. When either value is empty, or the request fails, the login screen
 * opens instead.
 */
package com.brirolor.cocmuh.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.brirolor.cocassistlib.solly.Response;
import com.brirolor.cocassistlib.solly.SolleyException;
import com.brirolor.cocmuh.R;
import com.brirolor.cocmuh.analysis.LoginRequestAnalysis;
import com.brirolor.cocmuh.model.LGHouseResultInfo;
import com.brirolor.cocmuh.server.TCSessionManager;
import com.brirolor.cocmuh.util.SPU;

/**
 * Launcher screen. With a saved account and password it logs in with them and opens the home
 * screen; otherwise, or when that login fails, it opens the login screen.
 */
public class StartActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);

		String account = SPU.getTCCAccount(this);
		String password = SPU.getTCCPwd(this);
		if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
			open(LoginActivity.class);
			return;
		}
		// The activity itself is the error listener, so any failure of this login ends in
		// onErrorResponse.
		addRequest(new LoginRequestAnalysis(account, password,
				new Response.Listener<LGHouseResultInfo>() {

					@Override
					public void onResponse(LGHouseResultInfo result) {
						TCSessionManager.get().setSession(result);
						open(MainActivity.class);
					}
				}, this));
	}

	/**
	 * A refused login or a network error leads to the login screen.
	 */
	@Override
	public void onErrorResponse(SolleyException exception) {
		super.onErrorResponse(exception);
		open(LoginActivity.class);
	}

	private void open(Class<?> cls) {
		startActivity(new Intent(this, cls));
		// Finishing the launcher takes it off the back stack, so Back from the next screen does
		// not return here.
		finish();
	}
}
