/*
 * Base for the app's activities. Each one registers with the application's activity manager on
 * create, removes itself on destroy, and takes the shared request queue from TCApplication for its
 * network requests. Subclasses get a header title helper and a lazily created loading indicator.
 * They also get a default back-button handler, which their onXMLClickListener overrides call
 * first, and a default request error handler that closes the indicator and toasts connection and
 * empty-response errors.
 */
package com.brirolor.cocmuh.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brirolor.cocassistlib.solly.Request;
import com.brirolor.cocassistlib.solly.RequestQueue;
import com.brirolor.cocassistlib.solly.Response;
import com.brirolor.cocassistlib.solly.SolleyException;
import com.brirolor.cocmuh.R;
import com.brirolor.cocmuh.util.DLog;
import com.brirolor.cocmuh.util.Indicator;
import com.brirolor.cocmuh.util.SPU;
import com.brirolor.cocmuh.util.ShowMessage;

/**
 * @ClassName: BaseActivity
 * @Description: 基类Activity
 * 
 */
public class BaseActivity extends FragmentActivity implements Response.ErrorListener {
	protected TextView mHeaderTitle;
	private Indicator mIndicator;
	/**
	 * Shared application queue set in onCreate, so addRequest and getMainRequestQueue rely on
	 * onCreate having run.
	 */
	private RequestQueue mMainRequestQueue;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMainRequestQueue = ((TCApplication)getApplication()).getMainRequestQueue();
		TCApplication application = (TCApplication) getApplication();
		application.getActivityManager().pushActivity(this);
	}

	
	private void isLoginOut() {
		if (!(this instanceof LoginActivity)&&!(this instanceof StartActivity)) {
			String account = SPU.getTCCAccount(this);
			String psw = SPU.getTCCPwd(this);
			if (TextUtils.isEmpty(account) || TextUtils.isEmpty(psw)) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				TCApplication application = (TCApplication)getApplication();
				application.getActivityManager().finishAllActivityExceptOne(LoginActivity.class);
			}
		}
	}

	protected void onDestroy() {
		TCApplication application = (TCApplication) getApplication();
		application.getActivityManager().popActivity(this);
		DLog.d(getClass().getSimpleName(), "OnDestroy()");
		super.onDestroy();
	}

	protected void onPause() {
		DLog.d(getClass().getSimpleName(), "onPause()");
		super.onPause();
	}

	protected void onResume() {
		DLog.d(getClass().getSimpleName(), "OnResume()");

		super.onResume();
	}

	/**
	 * Subclasses call this first so the header back button closes any screen.
	 */
	public void onXMLClickListener(View v) {
		switch (v.getId()) {
		case R.id.i_header_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * @Title: initHeader
	 * @Description: 初始化标题栏
	 * @param： @param resId
	 * @return void 返回类型
	 */
	protected void initHeader(int resId) {
		mHeaderTitle = (TextView) findViewById(R.id.i_header_title);
		// A resId of 0 leaves the title from the layout unchanged.
		if (resId != 0) {
			mHeaderTitle.setText(resId);
		}
	}

	/**
	 * @Title: showDialog
	 * @Description: 显示Loading
	 * @return void 返回类型
	 */
	protected void showDialog() {
		// One indicator per activity, created on first use; a second show while it is visible is
		// skipped.
		if (mIndicator == null) {
			mIndicator = new Indicator(this);
		}
		if (!mIndicator.isShowing()) {
			mIndicator.show();
		}
	}

	/**
	 * @Title: dismissDialog
	 * @Description: 关闭Loading
	 * @return void 返回类型
	 */
	protected void dismissDialog() {
		// Does nothing if the indicator was never created or is already hidden.
		if (mIndicator != null && mIndicator.isShowing()) {
			mIndicator.dismiss();
		}
	}



	public final <T> void addRequest(Request<T> request) {
		mMainRequestQueue.add(request);
	}
	
	public final RequestQueue getMainRequestQueue() {
		return mMainRequestQueue;
	}


	@Override
	public void onErrorResponse(SolleyException exception) {
		// A failed request ends its loading dialog.
		dismissDialog();
		exception.printStackTrace();
		// Only connection and null errors get a message; for other codes the stack trace printed
		// above is the only output.
		if (exception.getErrorCode() == SolleyException.ErrorEnum.ERROR_CONNECT.getCode()) {
			ShowMessage.toastShortMsg(this, getString(R.string.error_connect));
		} else if (exception.getErrorCode() == SolleyException.ErrorEnum.ERROR_NULL.getCode()) {
			ShowMessage.toastShortMsg(this, getString(R.string.error_null));
		}
	}
}
