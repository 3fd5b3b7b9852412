/*
 * Checks the login screen against the server. A good account opens the home screen, stores the
 * session and saves the credentials through SPU, while a wrong password or an empty account shows
 * a toast and starts nothing.
 */
package com.brirolor.cocmuh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.brirolor.cocmuh.activity.LoginActivity;
import com.brirolor.cocmuh.activity.MainActivity;
import com.brirolor.cocmuh.server.TCSessionManager;
import com.brirolor.cocmuh.util.SPU;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends AppCase {

	@Test
	public void aHouseLogsInAndTheHomeScreenOpens() {
		// login returns the Intent the login screen started, so its component names the next
		// screen.
		Intent opened = login(ACCOUNT, PASSWORD);
		assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
		assertTrue(TCSessionManager.get().isLogin());
		assertEquals("1001", TCSessionManager.get().getSession().getH_AutoID());
		assertEquals(ACCOUNT, SPU.getTCCAccount(RuntimeEnvironment.getApplication()));
		assertEquals(PASSWORD, SPU.getTCCPwd(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void aWrongPasswordShowsTheServersMessageAndStays() {
		LoginActivity login = launch(LoginActivity.class, null);
		type(login, R.id.a_login_etaccount, ACCOUNT);
		type(login, R.id.a_login_etpass, "wrong");
		click(login, R.id.a_login_login);
		// The toast shows the server's own message text, not a string resource.
		assertEquals("Wrong account or password", awaitToast());
		assertFalse(login.isFinishing());
		assertNull(nextStarted());
		assertFalse(TCSessionManager.get().isLogin());
	}

	@Test
	public void anEmptyAccountAsksForIt() {
		LoginActivity login = launch(LoginActivity.class, null);
		// With no account typed, the check stops at once with a hint and nothing is started.
		click(login, R.id.a_login_login);
		assertEquals(str(R.string.login_hint_account), awaitToast());
		assertNull(nextStarted());
	}
}
