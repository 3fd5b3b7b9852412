/*
 * Tests the settings screen against the logged-in session: which rows it shows, renaming through
 * the nickname dialog, and the video switch, which saves to the server and to SPU. rename opens
 * the dialog, types a name and confirms it. loginWithExpiredSign leaves a session whose sign the
 * server no longer accepts, so every update is refused. A saved change shows on the screen, in the
 * session and after the next login, while a refused or failed one changes none of these.
 */
package com.brirolor.cocmuh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.brirolor.cocmuh.activity.MainActivity;
import com.brirolor.cocmuh.activity.SettingActivity;
import com.brirolor.cocmuh.server.Session;
import com.brirolor.cocmuh.server.TCSessionManager;
import com.brirolor.cocmuh.util.SPU;

import java.io.IOException;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppCase {

	private static String nick() {
		return TCSessionManager.get().getSession().getH_NikeName();
	}

	private static void rename(SettingActivity set, String name) {
		click(set, R.id.a_set_layout_nickname);
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.edt_dialog)).setText(name);
		assertTrue(d.findViewById(R.id.btn_dialog_confirm).performClick());
	}

	/** Logs in, then brings back the first session, whose sign the second login has expired. */
	private static void loginWithExpiredSign() {
		login(ACCOUNT, PASSWORD);
		Session old = TCSessionManager.get().getSession();
		login(ACCOUNT, PASSWORD);
		TCSessionManager.get().setSession(old);
	}

	@Test
	public void settingsFromTheHomeScreenShowTheSessionsRowsAndHideThemWithoutOne() {
		MainActivity main = launch(MainActivity.class, login(ACCOUNT, PASSWORD));
		click(main, R.id.i_header_setting);
		Intent opened = nextStarted();
		assertEquals(SettingActivity.class.getName(), opened.getComponent().getClassName());
		SettingActivity set = launch(SettingActivity.class, opened);
		assertEquals("Anna", text(set.findViewById(R.id.a_set_txtnick)));
		assertEquals("Anna Berg", text(set.findViewById(R.id.a_set_txtuser)));
		assertEquals("Maple Court Building 1 Unit 1 Room 101", text(set.findViewById(R.id.a_set_txtaddr)));

		// An empty nickname shows the add hint instead, and the dialog then opens blank.
		TCSessionManager.get().getSession().setH_NikeName("");
		set = launch(SettingActivity.class, null);
		assertEquals(str(R.string.set_hint_add_nickname), text(set.findViewById(R.id.a_set_txtnick)));
		click(set, R.id.a_set_layout_nickname);
		assertEquals("", text(ShadowDialog.getLatestDialog().findViewById(R.id.edt_dialog)));

		// With the session cleared, all three rows are hidden.
		TCSessionManager.get().clear();
		set = launch(SettingActivity.class, null);
		for (int id : new int[] {R.id.a_set_txtnick, R.id.a_set_txtuser, R.id.a_set_txtaddr}) {
			assertEquals(View.GONE, set.findViewById(id).getVisibility());
		}
	}

	@Test
	public void aNewNickNameIsSavedShownKeptAndReturnedByTheNextLogin() {
		login(ACCOUNT, PASSWORD);
		SettingActivity set = launch(SettingActivity.class, null);
		click(set, R.id.a_set_layout_nickname);
		assertEquals("Anna", text(ShadowDialog.getLatestDialog().findViewById(R.id.edt_dialog)));
		rename(set, "Annie");
		assertEquals(str(R.string.save_success), awaitToast());
		assertEquals("Annie", text(set.findViewById(R.id.a_set_txtnick)));
		assertEquals("Annie", nick());
		// A fresh login brings the saved name back from the server.
		login(ACCOUNT, PASSWORD);
		assertEquals("Annie", nick());
	}

	@Test
	public void theVideoSwitchIsSavedOnTheServerAndRestoredFromSPU() throws IOException {
		List<String> log = recordRequests();
		login(ACCOUNT, PASSWORD);
		SettingActivity set = launch(SettingActivity.class, null);
		CheckBox video = (CheckBox) set.findViewById(R.id.a_set_switch_video);
		// The switch starts on; one tap sends an UpdateHouseInfo whose body carries H_Videoable
		// false, entity-escaped.
		assertTrue(video.isChecked());
		video.performClick();
		assertEquals(str(R.string.save_success), awaitToast());
		assertTrue(log.stream().anyMatch(r -> r.contains("UpdateHouseInfo") && r.contains("&quot;H_Videoable&quot;:&quot;false&quot;")));
		assertEquals("false", SPU.getVideoable(RuntimeEnvironment.getApplication()));
		// A newly launched screen takes the switch state from SPU.
		assertFalse(((CheckBox) launch(SettingActivity.class, null).findViewById(R.id.a_set_switch_video)).isChecked());
		login(ACCOUNT, PASSWORD);
		assertEquals("Anna", nick());
	}

	@Test
	public void aRefusedOrFailedUpdateChangesNothing() {
		loginWithExpiredSign();
		SettingActivity set = launch(SettingActivity.class, null);
		// The refusal shows the server's message, and the old name stays on screen and in the
		// session.
		rename(set, "Zed");
		assertEquals("Not logged in or the sign has expired", awaitToast());
		assertEquals("Anna", text(set.findViewById(R.id.a_set_txtnick)));
		assertEquals("Anna", nick());

		ShadowToast.reset();
		CheckBox video = (CheckBox) set.findViewById(R.id.a_set_switch_video);
		video.performClick();
		waitFor(video::isChecked);
		awaitQueue(); // any update the switch's return sent is answered
		// The refused switch change turned itself back on, SPU still holds true, and no toast
		// appeared.
		assertTrue(video.isChecked());
		assertEquals("true", SPU.getVideoable(RuntimeEnvironment.getApplication()));
		assertNull(ShadowToast.getTextOfLatestToast());

		// Stopping the server while the proxy keeps its old port makes the next rename fail to
		// connect, which shows the connect error and keeps the old name.
		String port = System.getProperty("http.proxyPort");
		server.stop();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
		rename(set, "Zed");
		assertEquals(str(R.string.error_connect), awaitToast());
		assertEquals("Anna", text(set.findViewById(R.id.a_set_txtnick)));
	}
}
