/*
 * Runs background upkeep for a logged-in house. checkDevId returns at once without a session.
 * Otherwise it re-initialises the UCS service whenever its stored init result is -1, and, once
 * both push ids are known, sends an ISBIND request; a not-ok reply triggers a BIND. All requests
 * go through the shared queue and every error is only logged, so nothing retries here; the next
 * checkDevId call repeats the whole check.
 */
package com.brirolor.cocmuh.process;

import android.content.Context;
import android.text.TextUtils;

import com.brirolor.cocassistlib.solly.RequestQueue;
import com.brirolor.cocassistlib.solly.Response;
import com.brirolor.cocassistlib.solly.SolleyException;
import com.brirolor.cocassistlib.ucs.UcsAssistService;
import com.brirolor.cocmuh.activity.ActivityManager;
import com.brirolor.cocmuh.analysis.BDIsOrBindAnalysis;
import com.brirolor.cocmuh.model.ResponseResult;
import com.brirolor.cocmuh.server.Session;
import com.brirolor.cocmuh.server.TCSessionManager;
import com.brirolor.cocmuh.util.DLog;
import com.yzx.api.UCSService;

/**
 * Description:-# background checks run by TCMHService's thread every 30 s: the UCS connection
 * and the binding of this device's push ids to the house.
 *
 */
public class MainSetupOpreationProcess {

	private static final String TAG = "MainSetup";

	private Context mContext;
	private RequestQueue mQueue;

	/**
	 * One listener serves both request kinds; a failed check or bind is left for the next round.
	 */
	private Response.ErrorListener mErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(SolleyException exception) {
			DLog.d(TAG, "push bind check error : " + exception.getMessage());
		}
	};

	/**
	 * @param activityManager the app's screens; these checks do not need them
	 */
	public MainSetupOpreationProcess(Context context, RequestQueue queue, ActivityManager activityManager) {
		this.mContext = context;
		this.mQueue = queue;
	}

	/**
	 * With a logged-in house: initialises the UCS service again when its connection failed, and
	 * makes sure this device's push ids are bound to the house.
	 */
	public void checkDevId() {
		TCSessionManager manager = TCSessionManager.get();
		Session session = manager.getSession();
		// Without a session there is no sign or house id to send.
		if (session == null) {
			return;
		}

		// The re-init repeats on every check for as long as the stored result stays -1.
		if (UcsAssistService.ucsInitedResult == -1) {
			DLog.d(TAG, "ucs connection failed, init again");
			UCSService.init(mContext, true);
		}

		String bdname = manager.getBDName();
		String bdcode = manager.getBDCode();
		// The bind check waits until setBDMessage has stored both ids.
		if (!TextUtils.isEmpty(bdname) && !TextUtils.isEmpty(bdcode)) {
			checkBind(session, bdname, bdcode);
		}
	}

	/**
	 * Asks whether the house is bound to these push ids and binds them when it is not.
	 */
	private void checkBind(final Session session, final String bdname, final String bdcode) {
		new BDIsOrBindAnalysis(session.getCur_Sign(), session.getH_AutoID(), bdname, bdcode,
				BDIsOrBindAnalysis.BDMethod.ISBIND, new Response.Listener<ResponseResult>() {

					@Override
					public void onResponse(ResponseResult response) {
						// Any not-ok reply, whatever its message, leads to a BIND with the same
						// sign, house and ids.
						if (!response.isOk()) {
							DLog.d(TAG, "push ids not bound, bind them : " + response.getMessage());
							bind(session, bdname, bdcode);
						}
					}
				}, mErrorListener).execute(mQueue);
	}

	private void bind(Session session, String bdname, String bdcode) {
		new BDIsOrBindAnalysis(session.getCur_Sign(), session.getH_AutoID(), bdname, bdcode,
				BDIsOrBindAnalysis.BDMethod.BIND, new Response.Listener<ResponseResult>() {

					@Override
					public void onResponse(ResponseResult response) {
						DLog.d(TAG, "push bind " + (response.isOk() ? "success" : "failure")
								+ " : " + response.getMessage());
					}
				}, mErrorListener).execute(mQueue);
	}
}
