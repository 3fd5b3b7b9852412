/*
 * Checks the typed account and password and sends them with LoginRequestAnalysis. On success it
 * stores the session in TCSessionManager, saves the credentials through SPU and replaces itself
 * with MainActivity. The account saved last time is filled in on start. This activity is the login
 * request's error listener, so its onErrorResponse override decides what a failed login shows.
 */
package com.brirolor.cocmuh.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.brirolor.cocassistlib.solly.Response;
import com.brirolor.cocassistlib.solly.SolleyException;
import com.brirolor.cocmuh.R;
import com.brirolor.cocmuh.analysis.LoginRequestAnalysis;
import com.brirolor.cocmuh.model.LGHouseResultInfo;
import com.brirolor.cocmuh.server.TCSessionManager;
import com.brirolor.cocmuh.util.SPU;
import com.brirolor.cocmuh.util.ShowMessage;

/**
 * Login screen, with the ways to register and to reset a forgotten password.
 */
public class LoginActivity extends BaseActivity {

	private EditText mEditAccount, mEditPass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initHeader(R.string.login);

		mEditAccount = (EditText) findViewById(R.id.a_login_etaccount);
		mEditPass = (EditText) findViewById(R.id.a_login_etpass);
		String account = SPU.getTCCAccount(this);
		// Only a non-empty saved account is filled in; otherwise the field keeps its hint.
		if (!TextUtils.isEmpty(account)) {
			mEditAccount.setText(account);
		}
	}

	@Override
	public void onXMLClickListener(View v) {
		super.onXMLClickListener(v);
		switch (v.getId()) {
		case R.id.a_login_login:
			login();
			break;
		case R.id.a_login_register:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		case R.id.a_login_forgot:
			Intent intent = new Intent(this, AFPasswordActivity.class);
			// AFPasswordActivity gets isForgot set to true from this entry point.
			intent.putExtra("isForgot", true);
			startActivity(intent);
			break;
		}
	}

	/**
	 * On success the session is kept, the account and password are saved for the next start, and
	 * the home screen opens.
	 */
	private void login() {
		// Both fields are trimmed before the empty check, so input of only spaces counts as empty,
		// and trimmed values are what is sent and saved.
		final String account = mEditAccount.getText().toString().trim();
		if (TextUtils.isEmpty(account)) {
			ShowMessage.toastShortMsg(this, getString(R.string.login_hint_account));
			return;
		}
		final String password = mEditPass.getText().toString().trim();
		if (TextUtils.isEmpty(password)) {
			ShowMessage.toastShortMsg(this, getString(R.string.login_hint_pass));
			return;
		}
		addRequest(new LoginRequestAnalysis(account, password,
				new Response.Listener<LGHouseResultInfo>() {

					@Override
					public void onResponse(LGHouseResultInfo result) {
						dismissDialog();
						TCSessionManager.get().setSession(result);
						SPU.setTCCAccountPwd(LoginActivity.this, account, password);
						startActivity(new Intent(LoginActivity.this, MainActivity.class));
						// Finishing here means back from the home screen does not return to login.
						finish();
					}
				}, this));
		showDialog();
	}

	/**
	 * A refused login shows the server's message; other errors the common toasts.
	 */
	@Override
	public void onErrorResponse(SolleyException exception) {
		// Closes the dialog that login opened before any message is shown.
		dismissDialog();
		// ERROR_SOAP is treated as the server's refusal; an empty message falls back to
		// login_failure.
		if (exception.getErrorCode() == SolleyException.ErrorEnum.ERROR_SOAP.getCode()) {
			String message = exception.getMessage();
			ShowMessage.toastShortMsg(this, TextUtils.isEmpty(message)
					? getString(R.string.login_failure) : message);
		} else {
			super.onErrorResponse(exception);
		}
	}
}
