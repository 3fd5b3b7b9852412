/*
 * Walks the registration form: the community and room pickers, the field checks in form order, and
 * what the server receives. Every request the app sends is recorded before each test, and
 * lastToReg finds the newest registration body among them. A picker is either driven for real, by
 * launching it and feeding its result back through receiveResult with the asking Intent, or
 * skipped. When skipped, the test answers the form's request directly with EXTRA_DATA as the id
 * and EXTRA_DATA2 as the shown name.
 */
package com.brirolor.cocmuh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brirolor.cocmuh.activity.CommunityAreaActivity;
import com.brirolor.cocmuh.activity.CommunityRoomActivity;
import com.brirolor.cocmuh.activity.LoginActivity;
import com.brirolor.cocmuh.activity.MainActivity;
import com.brirolor.cocmuh.activity.RegisterActivity;
import com.brirolor.cocmuh.server.Session;
import com.brirolor.cocmuh.server.TCSessionManager;

import java.io.IOException;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class RegisterTest extends AppCase {
	/**
	 * These are the form's text fields in the order the form checks them; fill and the empty-field
	 * test index their values and hint strings by this same order.
	 */
	private static final int[] FIELDS = {R.id.a_register_eaccount, R.id.a_register_epass, R.id.a_register_epassag,
			R.id.a_register_enickname, R.id.a_register_ename, R.id.a_register_eidcard, R.id.a_register_ephone,
			R.id.a_register_etel};
	/** What the app sent, in order (AppCase's recorder before the stand-in cloud). */
	private List<String> sent;

	@Before
	public void record() throws IOException {
		sent = recordRequests();
	}

	/**
	 * Scans from the end so the newest registration wins, and turns &quot; back into quotes so
	 * JSON fields match with plain quotes; returns null when no registration was sent.
	 */
	private String lastToReg() {
		for (int i = sent.size() - 1; i >= 0; i--) {
			if (sent.get(i).contains("<ToReg")) {
				return sent.get(i).replace("&quot;", "\"");
			}
		}
		return null;
	}

	/** Waits until the picker lists the name, then taps that row. */
	private static void pick(Activity picker, String name) {
		ListView list = picker.findViewById(R.id.a_listbody_list);
		// The index is a one-element array because the lambda cannot assign a local; the loop
		// keeps the last matching index, and -1 means the name is not listed yet.
		int[] at = {-1};
		waitFor(() -> {
			ListAdapter a = list.getAdapter();
			for (int i = 0; a != null && i < a.getCount(); i++) {
				at[0] = name.equals(a.getItem(i)) ? i : at[0];
			}
			return at[0] >= 0;
		});
		// Taps through the shadow so the item-click listener runs as it does for a user's tap.
		assertTrue(shadowOf(list).performItemClick(at[0]));
	}

	private static void fill(Activity a, String account) {
		String[] values = {account, "secret9", "secret9", "Cara", "Cara Diaz", "X1234567", "13700000009", "0201234567"};
		for (int i = 0; i < FIELDS.length; i++) {
			type(a, FIELDS[i], values[i]);
		}
	}

	/** Gives the form a community and a room as the pickers would return them. */
	private static void choose(RegisterActivity reg) {
		click(reg, R.id.a_register_tcommunity);
		// nextStarted gives the Intent the tap started; answering it with RESULT_OK sets the
		// community without running the picker.
		shadowOf(reg).receiveResult(nextStarted(), Activity.RESULT_OK,
				new Intent().putExtra(RegisterActivity.EXTRA_DATA, "11").putExtra(RegisterActivity.EXTRA_DATA2, "Maple Court"));
		click(reg, R.id.a_register_taddress);
		shadowOf(reg).receiveResult(nextStarted(), Activity.RESULT_OK,
				new Intent().putExtra(RegisterActivity.EXTRA_DATA, "102").putExtra(RegisterActivity.EXTRA_DATA2, "Building 1 Unit 1 102"));
	}

	@Test
	public void aHouseRegistersThroughThePickersAndThenLogsIn() {
		click(launch(LoginActivity.class, null), R.id.a_login_register);
		RegisterActivity reg = launch(RegisterActivity.class, nextStarted());
		// Tapping the room before any community is chosen only toasts and opens no picker.
		assertEquals(str(R.string.register_hint_community), toastOf(reg, R.id.a_register_taddress));
		assertNull(nextStarted());

		click(reg, R.id.a_register_tcommunity);
		Intent ask = nextStarted();
		CommunityAreaActivity area = launch(CommunityAreaActivity.class, ask);
		// The area picker first lists districts, then the chosen district's communities, and it
		// finishes with its result after the second pick.
		pick(area, "North District");
		pick(area, "Cedar Gardens");
		assertEquals(2, ((ListView) area.findViewById(R.id.a_listbody_list)).getAdapter().getCount());
		assertTrue(area.isFinishing());
		shadowOf(reg).receiveResult(ask, shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());
		assertEquals("Cedar Gardens", ((TextView) reg.findViewById(R.id.a_register_tcommunity)).getText().toString());

		click(reg, R.id.a_register_taddress);
		ask = nextStarted();
		// The room picker is asked with the chosen community's id.
		assertEquals("12", ask.getStringExtra(RegisterActivity.EXTRA_DATA));
		CommunityRoomActivity room = launch(CommunityRoomActivity.class, ask);
		// Rooms are picked in three levels: building, unit, room.
		pick(room, "Building A");
		pick(room, "Unit 2");
		pick(room, "202");
		assertTrue(room.isFinishing());
		shadowOf(reg).receiveResult(ask, shadowOf(room).getResultCode(), shadowOf(room).getResultIntent());

		fill(reg, "13900000009");
		// A successful submit toasts, closes the form and sends the room name and the community
		// id.
		assertEquals(str(R.string.register_success), toastOf(reg, R.id.a_register_bcommit));
		assertTrue(reg.isFinishing());
		assertTrue(lastToReg().contains("<RoomName>202</RoomName>"));
		assertTrue(lastToReg().contains("\"CO_AutoID\":\"12\""));

		assertEquals(MainActivity.class.getName(), login("13900000009", "secret9").getComponent().getClassName());
		Session session = TCSessionManager.get().getSession();
		// The session's address joins the three picked levels with spaces.
		assertEquals("Building A Unit 2 202", session.getH_Address());
		assertEquals("Cara Diaz", session.getH_Name());
	}

	@Test
	public void theFirstEmptyFieldAsksForItAndThePasswordsMustMatch() {
		RegisterActivity reg = launch(RegisterActivity.class, null);
		int[] hints = {R.string.login_hint_account, R.string.register_hint_pass, R.string.register_hint_passag,
				R.string.login_hint_nickname, R.string.register_hint_name, R.string.register_hint_idcard,
				R.string.register_hint_phone, R.string.register_hint_tel};
		fill(reg, "13900000009");
		// For each field in turn, blanking it with spaces makes submit name that field. This shows
		// that spaces count as empty and that earlier fields are checked first; the typed value is
		// then restored.
		for (int i = 0; i < FIELDS.length; i++) {
			String kept = ((TextView) reg.findViewById(FIELDS[i])).getText().toString();
			type(reg, FIELDS[i], "  ");
			assertEquals(str(hints[i]), toastOf(reg, R.id.a_register_bcommit));
			type(reg, FIELDS[i], kept);
		}
		// Mismatched passwords are caught only after every field is filled, and the community is
		// asked for next, then the room.
		type(reg, R.id.a_register_epassag, "secret8");
		assertEquals(str(R.string.register_pass_error), toastOf(reg, R.id.a_register_bcommit));
		type(reg, R.id.a_register_epassag, "secret9");
		assertEquals(str(R.string.register_hint_community), toastOf(reg, R.id.a_register_bcommit));
		click(reg, R.id.a_register_tcommunity);
		shadowOf(reg).receiveResult(nextStarted(), Activity.RESULT_OK,
				new Intent().putExtra(RegisterActivity.EXTRA_DATA, "11").putExtra(RegisterActivity.EXTRA_DATA2, "Maple Court"));
		assertEquals(str(R.string.register_hint_addr), toastOf(reg, R.id.a_register_bcommit));
		// A room of Maple Court does not stay when the community changes to Cedar Gardens.
		choose(reg);
		click(reg, R.id.a_register_tcommunity);
		shadowOf(reg).receiveResult(nextStarted(), Activity.RESULT_OK,
				new Intent().putExtra(RegisterActivity.EXTRA_DATA, "12").putExtra(RegisterActivity.EXTRA_DATA2, "Cedar Gardens"));
		assertEquals(str(R.string.register_hint_addr), toastOf(reg, R.id.a_register_bcommit));
		// Every submit was refused before sending, so no registration body exists.
		assertNull(lastToReg());
		assertFalse(reg.isFinishing());
	}

	@Test
	public void anExistingAccountKeepsTheFormAndTheCardTypeFollowsTheSpinner() {
		RegisterActivity reg = launch(RegisterActivity.class, null);
		choose(reg);
		fill(reg, ACCOUNT);
		Spinner spinner = reg.findViewById(R.id.a_register_spn_cardtype);
		// These are the card-type codes for spinner positions 0 to 4. Going down from the last
		// position makes every setSelection a change, so the selection listener fires each time,
		// even for position 0.
		String[] codes = {"10", "14", "20", "38", "99"};
		for (int i = codes.length - 1; i >= 0; i--) {
			spinner.setSelection(i);
			// Runs the posted selection callback before submitting.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("The account already exists", toastOf(reg, R.id.a_register_bcommit));
			assertTrue(lastToReg(), lastToReg().contains("\"H_CardType\":\"" + codes[i] + "\""));
		}
		assertFalse(reg.isFinishing());
	}
}
