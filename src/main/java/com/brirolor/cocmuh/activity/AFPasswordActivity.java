/*
 * Lets the user either reset a forgotten password with an SMS code or change the current password
 * while logged in. The mode comes from the isForgot intent extra and can be switched to forgot
 * mode from the screen. onCreate reads the extra and shapes the form in initView, and button
 * clicks arrive through onXMLClickListener. getSMSCode requests a code, keeps the returned sign in
 * mCur_Sign and drives a 60-second retry countdown through mHandler. updatePwd validates the form
 * and hands off to reqForgotPwd or reqUpdatePwd, and both send the user to LoginActivity on
 * success.
 */
package com.brirolor.cocmuh.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirolor.cocassistlib.solly.Response;
import com.brirolor.cocassistlib.solly.SolleyException;
import com.brirolor.cocmuh.R;
import com.brirolor.cocmuh.analysis.ForgotPwdRequestAnalysis;
import com.brirolor.cocmuh.analysis.SMSRequestAnalysis;
import com.brirolor.cocmuh.analysis.UpdatePwdRequestAnalysis;
import com.brirolor.cocmuh.model.ResponseResult;
import com.brirolor.cocmuh.server.Session;
import com.brirolor.cocmuh.server.TCSessionManager;
import com.brirolor.cocmuh.util.Config;
import com.brirolor.cocmuh.util.DLog;
import com.brirolor.cocmuh.util.SPU;
import com.brirolor.cocmuh.util.ShowMessage;
import com.brirolor.cocmuh.util.TCUtils;

/**
 * @ClassName: AFPasswordActivity
 * @Description: 忘记密码Activity【包括：忘记密码 未登录，修改密码 已登录】
 */
public class AFPasswordActivity extends BaseActivity {


	private EditText mCurAccountEdt, mOldPwdEdt, mNewPwdEdt, mConfirmPwdEdt,
			mSMSCodeEdt;
	private LinearLayout mOldPwdLly, mSMSCodeLly;
	private Button mGetSMSBtn, mConfirmBtn;
	private TextView mForgotPwdTv;

	private Session mSession;

	/**
	 * Sign returned by the SMS request; reqForgotPwd sends it back with the code, so it stays null
	 * until a code request succeeds.
	 */
	private String mCur_Sign;
	private String mAccount;
	private String mNewPwd;
	private String mSmsCode;

	/**
	 * True for the SMS reset flow, false for changing the password with the old one; on this
	 * screen it only ever goes from false to true.
	 */
	private boolean isForgot = false;

	/**
	 * Seconds left before another code may be requested; mHandler counts it down and resets it to
	 * 60 when it reaches zero.
	 */
	private int mCountdownS = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pwd);
		mSession = TCSessionManager.get().getSession();
		getExtras();
		initView();
	}

	private void getExtras() {
		// A missing isForgot value defaults to change-password mode.
		isForgot = getIntent().getExtras().getBoolean("isForgot", false);
		DLog.d("SMSCode", ">>>>>>>>>>>>>>>isForgot " + isForgot);

	}

	private void initView() {
		mCurAccountEdt = (EditText) findViewById(R.id.edt_pwd_curAccount);
		mOldPwdEdt = (EditText) findViewById(R.id.edt_pwd_old);
		mNewPwdEdt = (EditText) findViewById(R.id.edt_pwd_new);
		mConfirmPwdEdt = (EditText) findViewById(R.id.edt_pwd_confirm);
		mSMSCodeEdt = (EditText) findViewById(R.id.edt_pwd_sms);
		mOldPwdLly = (LinearLayout) findViewById(R.id.lly_pwd_old);
		mSMSCodeLly = (LinearLayout) findViewById(R.id.lly_pwd_sms);

		mGetSMSBtn = (Button) findViewById(R.id.btn_pwd_getSMS);
		mConfirmBtn = (Button) findViewById(R.id.btn_pwd_confirm);
		mForgotPwdTv = (TextView) findViewById(R.id.tv_pwd_fgPwd);
		// Forgot mode hides the old-password row and the link that switches modes.
		if (isForgot) {
			initHeader(R.string.forgot_pass);
			mOldPwdLly.setVisibility(View.GONE);
			mForgotPwdTv.setVisibility(View.GONE);

		} else {
			// A logged-in change needs no SMS code, so that row is hidden, and the account is
			// filled from SPU and locked so only that account's password can be changed.
			if (TCSessionManager.get().isLogin()) {
				initHeader(R.string.set_pass);
				mSMSCodeLly.setVisibility(View.GONE);
				mCurAccountEdt.setText(SPU.getTCCAccount(this));
				mCurAccountEdt.setEnabled(false);
				mCurAccountEdt.setFocusable(false);
			}

		}

	}

	private void getSMSCode() {
		mAccount = mCurAccountEdt.getText().toString().trim();

		if (TCUtils.isEmpty(mAccount)) {
			ShowMessage.toastShortMsg(this, getString(R.string.account_noEmpty));

		} else {

			// The button stays unclickable until mHandler restores it, either after the countdown
			// or on failure, so repeated taps cannot send duplicate requests.
			mGetSMSBtn.setClickable(false);
			mGetSMSBtn.setBackgroundColor(getResources()
					.getColor(R.color.blue_pre));

			new SMSRequestAnalysis(mAccount, Config.SMS_ID_CODE,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String obj) {
							mCur_Sign = obj;

							// Starts the countdown: the first tick arrives one second later and
							// each tick schedules the next.
							if (mCountdownS > 0) {
								mHandler.sendEmptyMessageDelayed(1, 1000);

							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(SolleyException exception) {
							ShowMessage.toastShortMsg(AFPasswordActivity.this,
									getString(R.string.obtain_fail));
							// Message 0 restores the button at once so the user can retry.
							mHandler.sendEmptyMessage(0);

						}
					}).execute(getMainRequestQueue());
		}

	}

	/**
	 * Message 0 resets the get-code button; message 1 is one countdown tick.
	 */
	Handler mHandler = new Handler() {
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mGetSMSBtn.setText(R.string.obtain_code);
				mGetSMSBtn.setClickable(true);
				mGetSMSBtn.setBackgroundColor(getResources().getColor(
						R.color.blue));
				break;

			case 1:
				// Example: from 60 the first tick shows 59; the sixtieth tick reaches 0, restores
				// the button and resets the count to 60 for the next request.
				mCountdownS--;

				DLog.d("PWD", ">>>>>>>>>>>>>>>>>>>>>>>>" + mCountdownS);
				mGetSMSBtn.setText(String.format(getResources().getString(
						R.string.obtain_retry), mCountdownS));
				if (mCountdownS == 0) {
					mHandler.sendEmptyMessage(0);
					mCountdownS = 60;

				} else {
					mHandler.sendEmptyMessageDelayed(1, 1000);

				}
				break;
			default:
				break;
			}
		};
	};

	protected void onDestroy() {
		// Drops pending countdown ticks so none touch the views after the activity is gone.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	public void onXMLClickListener(View v) {
		super.onXMLClickListener(v);
		switch (v.getId()) {
		case R.id.btn_pwd_getSMS:// 获取验证码
			getSMSCode();
			break;

		case R.id.btn_pwd_confirm:
			updatePwd();
			break;
		case R.id.tv_pwd_fgPwd:
			if (!isForgot) {
				// Switches to forgot mode in place: the account field becomes editable and
				// focused, the SMS row is shown and the old-password row is hidden.
				isForgot = true;
				initHeader(R.string.forgot_pass);
				mCurAccountEdt.setEnabled(true);
				mCurAccountEdt.setFocusable(true);
				mCurAccountEdt.requestFocus();
				mCurAccountEdt.setFocusableInTouchMode(true);
				mCurAccountEdt.requestFocusFromTouch();

				mOldPwdLly.setVisibility(View.GONE);
				mSMSCodeLly.setVisibility(View.VISIBLE);
				mForgotPwdTv.setVisibility(View.GONE);

			}
			break;
		default:
			break;
		}
	}

	/**
	 * Checks in order: account, old password (change mode only), new password length, then
	 * confirmation. It stops at the first failure with a toast.
	 */
	private void updatePwd() {
		mAccount = mCurAccountEdt.getText().toString().trim();

		if (TCUtils.isEmpty(mAccount)) {
			ShowMessage.toastShortMsg(this, getString(R.string.account_noEmpty));
		} else {
			if (!isForgot) {
				// The old password is checked locally against the password stored through SPU,
				// before any request is sent.
				String curPwd = SPU.getTCCPwd(this);
				String oldPwd = mOldPwdEdt.getText().toString().trim();
				DLog.d("PWD", ">>>>>>>>>>>>>checking old password");
				if (TCUtils.isEmpty(oldPwd)) {
					ShowMessage.toastShortMsg(this,
							getString(R.string.pwd_noEmpty));
					return;
				}
				if (!oldPwd.equalsIgnoreCase(curPwd)) {
					ShowMessage.toastShortMsg(this,
							getString(R.string.oldpwd_error));
					return;
				}

			}

			mNewPwd = mNewPwdEdt.getText().toString().trim();
			DLog.d("PWD", ">>>>>>>>>>>>>new length:" + mNewPwd.length());
			if (TCUtils.isEmpty(mNewPwd)) {
				ShowMessage.toastShortMsg(this,
						getString(R.string.pwd_noEmpty));
			} else if (mNewPwd.length() < 6 || mNewPwd.length() > 20) {
				ShowMessage.toastShortMsg(this,
						getString(R.string.pwdFormat_error));
			} else {
				String confirm = mConfirmPwdEdt.getText().toString().trim();
				DLog.d("PWD", ">>>>>>>>>>>>>mNewPwd length:" + mNewPwd.length()
						+ "/Confirm length:" + confirm.length());

				if (!mNewPwd.equals(confirm)) {
					ShowMessage.toastShortMsg(this,
							getString(R.string.pwd_noSame));

				} else {
					if (isForgot) {
						reqForgotPwd();

					} else {
						reqUpdatePwd();
					}
				}

			}

		}
	}

	private void reqForgotPwd() {
		mSmsCode = mSMSCodeEdt.getText().toString().trim();
		// After trimming, the code must be exactly six characters.
		if (TCUtils.isEmpty(mSmsCode) || mSmsCode.length() != 6) {
			ShowMessage
					.toastShortMsg(this, getString(R.string.smscode_error));
		} else {

			// Sends the sign from the earlier SMS request together with the account, the new
			// password and the code.
			new ForgotPwdRequestAnalysis(mCur_Sign, mAccount, mNewPwd,
					mSmsCode, new Response.Listener<ResponseResult>() {

						@Override
						public void onResponse(ResponseResult object) {
							if (object.isOk()) {
								ShowMessage.toastShortMsg(
										AFPasswordActivity.this,
										getString(R.string.pwd_succes));
								// On success the user is sent to log in again with the new
								// password, and this screen closes.
								startActivity(new Intent(
										AFPasswordActivity.this,
										LoginActivity.class));
								finish();

							} else {
								ShowMessage.toastShortMsg(
										AFPasswordActivity.this,
										object.getMessage());

							}

						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(SolleyException exception) {
							// The exception message is shown as it is, instead of BaseActivity's
							// default error handling.
							ShowMessage.toastShortMsg(AFPasswordActivity.this,
									exception.getMessage());

						}
					}).execute(getMainRequestQueue());
		}
	}

	private void reqUpdatePwd() {
		// Reads the session at submit time; its sign and H_AutoID identify the logged-in user to
		// the request.
		Session session = TCSessionManager.get().getSession();
		if (session == null) {
			ShowMessage.toastShortMsg(this, getString(R.string.pwd_fail));
		} else {
			new UpdatePwdRequestAnalysis(session.getCur_Sign(),
					session.getH_AutoID(), mNewPwd,
					new Response.Listener<ResponseResult>() {

						@Override
						public void onResponse(ResponseResult object) {
							if (object.isOk()) {
								ShowMessage.toastShortMsg(
										AFPasswordActivity.this,
										getString(R.string.pwd_succes));
								startActivity(new Intent(
										AFPasswordActivity.this,
										LoginActivity.class));
								finish();

							} else {
								ShowMessage.toastShortMsg(
										AFPasswordActivity.this,
										object.getMessage());

							}

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(SolleyException exception) {
							ShowMessage.toastShortMsg(AFPasswordActivity.this,
									exception.getMessage());

						}
					}).execute(getMainRequestQueue());
			
		}

	}
}
