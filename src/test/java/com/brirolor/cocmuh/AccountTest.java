/*
 * Tests the account flows end to end through the real screens against the local CloudServer. It
 * covers start-up auto-login, logging in, resetting a forgotten password with a texted code,
 * changing the password from settings, and logging out. Each test drives activities with the
 * shared AppCase steps, then checks the toasts, the next started activity, the values saved
 * through SPU and the TCSessionManager session. Tests that log in first rely on login() waiting
 * until the login screen finishes before the next step starts.
 */
package com.brirolor.cocmuh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.brirolor.cocassistlib.ucs.UcsAssistService;
import com.brirolor.cocmuh.activity.AFPasswordActivity;
import com.brirolor.cocmuh.activity.AboutActivity;
import com.brirolor.cocmuh.activity.LoginActivity;
import com.brirolor.cocmuh.activity.MainActivity;
import com.brirolor.cocmuh.activity.SettingActivity;
import com.brirolor.cocmuh.activity.StartActivity;
import com.brirolor.cocmuh.process.BluetoothLoop;
import com.brirolor.cocmuh.server.TCSessionManager;
import com.brirolor.cocmuh.util.SPU;
import com.yzx.api.UCSService;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class AccountTest extends AppCase {
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Pops the next started-activity intent and returns its class name; this throws
	 * NullPointerException if nothing was started.
	 */
	private static String opened() {
		return nextStarted().getComponent().getClassName();
	}

	/**
	 * Attempts a login that should fail and returns the toast it brings, instead of waiting for
	 * the screen to finish as login() does.
	 */
	private static String refused(String account, String password) {
		LoginActivity login = launch(LoginActivity.class, null);
		type(login, R.id.a_login_etaccount, account);
		type(login, R.id.a_login_etpass, password);
		return toastOf(login, R.id.a_login_login);
	}

	/**
	 * The isForgot extra picks the mode: true gives the forgotten-password form, false the
	 * password change for the logged-in account.
	 */
	private AFPasswordActivity passwordScreen(boolean forgot) {
		return launch(AFPasswordActivity.class, new Intent(app, AFPasswordActivity.class).putExtra("isForgot", forgot));
	}

	/** Waits for the texted code's answer and the first second of the button's countdown. */
	private static void awaitCountdown(Activity screen) {
		Button sms = screen.findViewById(R.id.btn_pwd_getSMS);
		// The button label expected once 59 seconds remain, built from obtain_retry with 59.
		String retry = screen.getString(R.string.obtain_retry, 59);
		waitFor(() -> {
			// Each pass moves the main looper's clock on by one second so the countdown ticks
			// while the answer from the request thread is awaited.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return retry.equals(sms.getText().toString());
		});
		// While the countdown runs, the button must refuse further clicks.
		assertFalse(sms.isClickable());
	}

	private static void passwords(Activity screen, String old, String created, String confirm) {
		type(screen, R.id.edt_pwd_old, old);
		type(screen, R.id.edt_pwd_new, created);
		type(screen, R.id.edt_pwd_confirm, confirm);
	}

	@Test
	public void startLogsInWithTheSavedAccountElseOpensLogin() {
		// Saves an account and password the server accepts, so StartActivity logs in by itself and
		// opens MainActivity.
		SPU.setTCCAccountPwd(app, ACCOUNT, PASSWORD);
		StartActivity start = launch(StartActivity.class, null);
		waitFor(start::isFinishing);
		assertEquals(MainActivity.class.getName(), opened());
		// The session's H_AutoID is the value the CloudServer returns for ACCOUNT.
		assertEquals("1001", TCSessionManager.get().getSession().getH_AutoID());

		TCSessionManager.get().clear();
		// A saved password the server rejects must send start-up to the login screen and leave no
		// session.
		SPU.setTCCAccountPwd(app, ACCOUNT, "changed-elsewhere");
		start = launch(StartActivity.class, null);
		waitFor(start::isFinishing);
		assertEquals(LoginActivity.class.getName(), opened());
		assertFalse(TCSessionManager.get().isLogin());

		// With only the account saved, start-up finishes at once without waiting for a request.
		// The intent it sent is passed on so the login screen is prefilled with the account.
		SPU.removePwd(app);
		assertTrue(launch(StartActivity.class, null).isFinishing());
		LoginActivity login = launch(LoginActivity.class, nextStarted());
		assertEquals(ACCOUNT, text(login.findViewById(R.id.a_login_etaccount)));

		// With nothing saved, the account field starts empty.
		SPU.removeAccountPwd(app);
		assertTrue(launch(StartActivity.class, null).isFinishing());
		login = launch(LoginActivity.class, nextStarted());
		assertEquals("", text(login.findViewById(R.id.a_login_etaccount)));
	}

	@Test
	public void aForgottenPasswordIsResetWithTheTextedCode() {
		click(launch(LoginActivity.class, null), R.id.a_login_forgot);
		AFPasswordActivity screen = launch(AFPasswordActivity.class, nextStarted());
		type(screen, R.id.edt_pwd_curAccount, ACCOUNT);
		click(screen, R.id.btn_pwd_getSMS);
		awaitCountdown(screen);
		// Reads the code the CloudServer last generated for this account, as a person would read
		// the text message.
		type(screen, R.id.edt_pwd_sms, server.lastSmsCode(ACCOUNT));
		// In forgot mode the old password may be empty. The new password has 20 characters, one
		// fewer than the 21 that the change-password cases reject.
		passwords(screen, "", "abcdefghij0123456789", "abcdefghij0123456789");
		assertEquals(str(R.string.pwd_succes), toastOf(screen, R.id.btn_pwd_confirm));
		assertEquals(LoginActivity.class.getName(), opened());
		assertTrue(screen.isFinishing());
		// The old password is now refused with a literal message rather than a string resource,
		// and the new password opens MainActivity.
		assertEquals("Wrong account or password", refused(ACCOUNT, PASSWORD));
		assertEquals(MainActivity.class.getName(), login(ACCOUNT, "abcdefghij0123456789").getComponent().getClassName());
	}

	@Test
	public void forgotPasswordChecksTheAccountTheCodeAndTheServersAnswer() {
		AFPasswordActivity screen = passwordScreen(true);
		Button sms = screen.findViewById(R.id.btn_pwd_getSMS);
		// With the account field empty, both buttons toast account_noEmpty.
		assertEquals(str(R.string.account_noEmpty), toastOf(screen, R.id.btn_pwd_getSMS));
		assertEquals(str(R.string.account_noEmpty), toastOf(screen, R.id.btn_pwd_confirm));
		type(screen, R.id.edt_pwd_curAccount, "13899999999");
		// An account the CloudServer does not know fails the code request, and the button keeps
		// its original label and stays clickable.
		assertEquals(str(R.string.obtain_fail), toastOf(screen, R.id.btn_pwd_getSMS));
		assertTrue(sms.isClickable());
		assertEquals(str(R.string.obtain_code), sms.getText().toString());

		type(screen, R.id.edt_pwd_curAccount, ACCOUNT);
		click(screen, R.id.btn_pwd_getSMS);
		awaitCountdown(screen);
		passwords(screen, "", "newpass1", "newpass1");
		// A five-digit code is refused with the smscode_error resource text.
		type(screen, R.id.edt_pwd_sms, "12345");
		assertEquals(str(R.string.smscode_error), toastOf(screen, R.id.btn_pwd_confirm));
		// Picks a six-digit code certain to differ from the real one: 000000, or 111111 when
		// 000000 is the real code.
		type(screen, R.id.edt_pwd_sms, "000000".equals(server.lastSmsCode(ACCOUNT)) ? "111111" : "000000");
		// A six-digit wrong code yields a literal message instead of a resource string.
		assertEquals("Wrong verification code", toastOf(screen, R.id.btn_pwd_confirm));
		// After a refused code the screen stays open for another try.
		assertFalse(screen.isFinishing());
		// Sixty more seconds end the countdown, and the button gets back its label and
		// clickability.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertTrue(sms.isClickable());
		assertEquals(str(R.string.obtain_code), sms.getText().toString());
		// The failed reset must leave the original password working.
		assertEquals(MainActivity.class.getName(), login(ACCOUNT, PASSWORD).getComponent().getClassName());
	}

	@Test
	public void aLoggedInHouseChangesItsPasswordInSettings() {
		login(ACCOUNT, PASSWORD);
		click(launch(SettingActivity.class, null), R.id.a_set_layoutfpass);
		AFPasswordActivity screen = launch(AFPasswordActivity.class, nextStarted());
		// When the screen is opened from settings, the field shows the logged-in account and is
		// disabled, so only that account's password can change.
		EditText account = screen.findViewById(R.id.edt_pwd_curAccount);
		assertEquals(ACCOUNT, text(account));
		assertFalse(account.isEnabled());
		// Here the current password is filled in as the old one, unlike the forgot flow, where it
		// was empty.
		passwords(screen, PASSWORD, "abc123", "abc123");
		assertEquals(str(R.string.pwd_succes), toastOf(screen, R.id.btn_pwd_confirm));
		// A successful change sends the user back to the login screen and closes this one.
		assertEquals(LoginActivity.class.getName(), opened());
		assertTrue(screen.isFinishing());
		assertEquals(MainActivity.class.getName(), login(ACCOUNT, "abc123").getComponent().getClassName());
	}

	@Test
	public void changingThePasswordChecksTheOldOneTheLengthAndTheConfirmation() {
		login(ACCOUNT, PASSWORD);
		AFPasswordActivity screen = passwordScreen(false);
		// Each row holds the old, new and confirm values and the expected toast. The cases are an
		// empty old password, a wrong old password, new passwords of 5 and 21 characters, and a
		// mismatched confirmation.
		String[][] cases = {{"", "abc123", "abc123", str(R.string.pwd_noEmpty)},
				{"maple124", "abc123", "abc123", str(R.string.oldpwd_error)},
				{PASSWORD, "abc12", "abc12", str(R.string.pwdFormat_error)},
				{PASSWORD, "abcdefghij01234567890", "abcdefghij01234567890", str(R.string.pwdFormat_error)},
				{PASSWORD, "abc123", "abc124", str(R.string.pwd_noSame)}};
		for (String[] c : cases) {
			passwords(screen, c[0], c[1], c[2]);
			// The failing triple is the assertion message, so a failure names its case.
			assertEquals(c[0] + "/" + c[1] + "/" + c[2], c[3], toastOf(screen, R.id.btn_pwd_confirm));
		}
		// No case may have started another screen.
		assertNull(nextStarted());
	}

	@Test
	public void logoutClearsTheHouseAndShowsTheLoginScreen() throws Exception {
		login(ACCOUNT, PASSWORD);
		// Creates the calling service so its client is connected before logout.
		Robolectric.buildService(UcsAssistService.class).create();
		SPU.setBTvalue(app, 60);
		SPU.setBTUnlockState(app, true);
		BluetoothLoop.isStop = false;
		// UCSService.isConnected is private, so it is read by reflection; it must start true for
		// the later false to prove the disconnect.
		Method connected = UCSService.class.getDeclaredMethod("isConnected");
		connected.setAccessible(true);
		assertTrue((Boolean) connected.invoke(null));
		// Two screens are open, to check that logout finishes every activity and not just the one
		// clicked.
		AboutActivity other = launch(AboutActivity.class, null);
		SettingActivity settings = launch(SettingActivity.class, null);

		click(settings, R.id.a_set_loginout);
		// Logout happens only after the confirm button in the dialog.
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm).performClick());
		assertNull(SPU.getTCCAccount(app));
		assertNull(SPU.getTCCPwd(app));
		assertFalse(TCSessionManager.get().isLogin());
		// The unlock switch is stored as false, and the bt_unlock close action must have been
		// broadcast.
		assertEquals("false", SPU.getBTUnlockState(app));
		List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertTrue(broadcasts.stream().anyMatch(i -> "com.brirolor.cocu9h.action.bt_unlock.close".equals(i.getAction())));
		assertFalse((Boolean) connected.invoke(null));
		assertTrue(other.isFinishing());
		assertTrue(settings.isFinishing());
		assertEquals(LoginActivity.class.getName(), opened());
	}
}
