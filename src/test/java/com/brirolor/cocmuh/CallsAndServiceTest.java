/*
 * Tests door calls and the background service. Each test calls UcsAssistService's callbacks and
 * the UCSCall and UCSService API directly, then checks the call screens started, the broadcasts
 * the service sends, the toasts and the rows in the callrecords database. Other tests cover forced
 * logouts, whose outcome depends on whether this app owns the top task, and the push-id binding
 * done from broadcasts and from MainSetupOpreationProcess.checkDevId. UcsAssistService is created
 * before every test, and TCMHService only where startTcmh is called. Both are destroyed after the
 * test, before AppCase's own @After resets the shared statics.
 */
package com.brirolor.cocmuh;

import static com.brirolor.cocassistlib.ucs.UcsDefineAction.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager.RunningTaskInfo;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import com.brirolor.cocassistlib.ucs.UMessage;
import com.brirolor.cocassistlib.ucs.UcsAssistService;
import com.brirolor.cocmuh.activity.*;
import com.brirolor.cocmuh.process.MainSetupOpreationProcess;
import com.brirolor.cocmuh.receiver.ReceiverAction;
import com.brirolor.cocmuh.server.TCMHService;
import com.brirolor.cocmuh.server.TCSessionManager;
import com.brirolor.cocmuh.util.SPU;
import com.reason.UcsReason;
import com.yzx.api.UCSCall;
import com.yzx.api.UCSService;
import com.yzx.tcp.packet.UcsMessage;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CallsAndServiceTest extends AppCase {
	/**
	 * The gate client id and display name used as the caller in most tests.
	 */
	private static final String GATE = "dc_maple_gate", MAPLE = "Maple Court Gate";
	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<UcsAssistService> ucsc;
	/**
	 * Null unless the test called startTcmh; stopServices checks for this.
	 */
	private ServiceController<TCMHService> tcmh;
	private UcsAssistService ucs;

	@Before
	public void startUcs() {
		ucsc = Robolectric.buildService(UcsAssistService.class).create();
		ucs = ucsc.get();
	}

	@After
	public void stopServices() {
		if (tcmh != null) tcmh.destroy();
		ucsc.destroy();
	}

	@Test
	public void aVideoCallIsAnsweredUnlockedHungUpAndRecorded() {
		login(ACCOUNT, PASSWORD);
		startTcmh();
		UCSService.setClientOnline(GATE, true);
		// Returns the call's id, which the later answer and hang-up broadcasts carry as
		// extra_data.
		String id = UCSCall.incomingCall(GATE, "1", MAPLE);
		ActivityController<VideoActivity> c = Robolectric.buildActivity(VideoActivity.class, started(VideoActivity.class)).setup();
		VideoActivity a = c.get();
		assertEquals(MAPLE + str(R.string.call_come), title(a));
		// Taken before answering, so the recorded duration must not exceed the time measured from
		// here.
		long t0 = System.currentTimeMillis();
		click(a, R.id.a_video_answer);
		idle();
		// The ONANSWER broadcast carries the same call id, which confirms the answer reached the
		// client.
		assertEquals(id, last(ACTION_UCSCALL_ONANSWER).getStringExtra("extra_data"));
		assertEquals(MAPLE + str(R.string.call_ing), title(a));
		assertEquals(View.GONE, a.findViewById(R.id.a_video_answer).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.a_video_speaker).getVisibility());
		// After answering, the speaker is on: the first click turns it off and the second turns it
		// back on, each with its own drawable.
		click(a, R.id.a_video_speaker);
		assertFalse(UCSCall.isSpeakerphoneOn());
		assertEquals(R.drawable.video_speaker_nor, speakerImage(a));
		click(a, R.id.a_video_speaker);
		assertTrue(UCSCall.isSpeakerphoneOn());
		assertEquals(R.drawable.video_speaker_pre, speakerImage(a));
		click(a, R.id.a_video_unlock);
		// The unlock goes as a UCS message to the calling client, and only the start of its text
		// is checked.
		UMessage m = (UMessage) last(ACTION_UCSMESSAGE_ONSENDUCSMESSAGE).getSerializableExtra("extra_data");
		assertEquals(GATE, m.getTouid());
		assertTrue(m.getMsg().startsWith("tc_20150330_unlock"));
		// Ensures at least 50 ms of call, the lower bound checked on the recorded duration.
		sleep(50);
		click(a, R.id.a_video_hangup);
		idle();
		assertEquals(id, last(ACTION_UCSCALL_ONHANGUP).getStringExtra("extra_data"));
		assertTrue(a.isFinishing());
		// The toast and the record are checked only after the controller has been destroyed.
		c.destroy();
		long d = System.currentTimeMillis() - t0;
		assertEquals(str(R.string.call_over), ShadowToast.getTextOfLatestToast());
		String[][] r = rows();
		assertEquals(1, r.length);
		// The columns follow the SELECT in rows(): account, client, name, type, status, duration,
		// unlock, time; the first five must match exactly.
		assertArrayEquals(new String[] {ACCOUNT, GATE, MAPLE, "0", "1"}, Arrays.copyOf(r[0], 5));
		// The duration must lie between the 50 ms slept and the time measured around the call.
		assertTrue(r[0][5], Long.parseLong(r[0][5]) >= 50 && Long.parseLong(r[0][5]) <= d);
		// unlock is "1" because the door was unlocked during this call; the failed dials below
		// record "0".
		assertEquals("1", r[0][6]);
		// The time must match the yyyy-MM-dd HH:mm:ss pattern.
		assertTrue(r[0][7].matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}

	@Test
	public void theCallerNameFallsBackAndAnAudioCallIsAnsweredUnlockedHungUpRemotelyAndRecorded() {
		startTcmh();
		// With no caller name in the call, the name shown comes from the session's equipment map.
		TCSessionManager.get().setEquipmentMaps(Collections.singletonMap("dc_cedar_north", "Cedar North Gate"));
		ucs.onIncomingCall("c1", "0", "dc_cedar_north", "", "");
		ActivityController<AudioActivity> c = Robolectric.buildActivity(AudioActivity.class, started(AudioActivity.class)).setup();
		assertEquals("Cedar North Gate" + str(R.string.call_come), title(c.get()));
		click(c.get(), R.id.a_video_answer);
		click(c.get(), R.id.a_video_unlock);
		assertEquals("dc_cedar_north", ((UMessage) last(ACTION_UCSMESSAGE_ONSENDUCSMESSAGE).getSerializableExtra("extra_data")).getTouid());
		// A remote hang-up arrives through onHangUp with a reason and closes the screen the same
		// way a local one does.
		ucs.onHangUp("c1", new UcsReason(300221, "hung up by the other side"));
		idle();
		assertTrue(c.get().isFinishing());
		c.destroy();
		assertEquals(str(R.string.call_over), ShadowToast.getTextOfLatestToast());
		// No login happened in this test, so the account column is left unchecked.
		String[] audio = rows()[0];
		assertArrayEquals(new String[] {"dc_cedar_north", "Cedar North Gate", "0", "1"}, Arrays.copyOfRange(audio, 1, 5));
		assertEquals("1", audio[6]);
		// With call type "2", VideoActivity opens through the incoming-call action, and the given
		// name "Courier" is shown instead of the mapped one.
		ucs.onIncomingCall("c2", "2", "dc_cedar_north", "", "Courier");
		Intent i = started(VideoActivity.class);
		assertEquals(ACTION_UCSCALL_ONINCOMINGCALL, i.getAction());
		assertEquals("Courier" + str(R.string.call_come), title(launch(VideoActivity.class, i)));
		// A client that is not in the map and has no name falls back to call_defName.
		ucs.onIncomingCall("c3", "1", "dc_elsewhere", "", "");
		assertEquals(str(R.string.call_defName) + str(R.string.call_come),
				title(launch(VideoActivity.class, started(VideoActivity.class))));
	}

	@Test
	public void aPhoneCallRingingOrActiveHangsUpTheDoorCall() {
		startTcmh();
		TelephonyManager tm = (TelephonyManager) ucs.getSystemService(Context.TELEPHONY_SERVICE);
		// Both a ringing and an active phone call hang up the door call at once without opening a
		// screen.
		for (int state : new int[] {TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_OFFHOOK}) {
			shadowOf(tm).setCallState(state);
			String id = UCSCall.incomingCall(GATE, "1", MAPLE);
			idle();
			assertEquals(id, last(ACTION_UCSCALL_ONHANGUP).getStringExtra("extra_data"));
			assertNull(nextStarted());
		}
		// Once the phone is idle again, the same call opens VideoActivity, and started() asserts
		// this.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		UCSCall.incomingCall(GATE, "1", MAPLE);
		started(VideoActivity.class);
	}

	@Test
	public void aFailedDialClosesTheCallScreenWithItsReason() {
		// An outgoing-call intent for the gate, with its display name as the call data.
		Intent out = new Intent().putExtra(VideoActivity.EXTRA_ACCORDCALL, VideoActivity.CALL_TO)
				.putExtra("extra_callclient", GATE).putExtra("extra_calldata", MAPLE);
		ActivityController<VideoActivity> c = Robolectric.buildActivity(VideoActivity.class, out).setup();
		// The gate is not yet online, so the screen toasts call_outline and closes.
		assertEquals(str(R.string.call_outline), awaitToast());
		assertTrue(c.get().isFinishing());
		c.destroy();
		UCSService.setClientOnline(GATE, true);
		c = Robolectric.buildActivity(VideoActivity.class, out).setup();
		idle();
		assertEquals(str(R.string.call_to) + MAPLE, title(c.get()));
		// Once the gate is online, the dial reaches the alerting stage and the screen stays open.
		assertNotNull(last(ACTION_UCSCALL_ONALERTING));
		assertFalse(c.get().isFinishing());
		// This dial-failure reason leads to the call_busy toast and closes the screen.
		ucs.onDialFailed("c1", new UcsReason(300213, "busy"));
		idle();
		assertEquals(str(R.string.call_busy), ShadowToast.getTextOfLatestToast());
		assertTrue(c.get().isFinishing());
		c.destroy();
		String[][] r = rows();
		// Both dials are recorded; the second row has type "1", and status, duration and unlock
		// are all "0".
		assertEquals(2, r.length);
		assertArrayEquals(new String[] {GATE, MAPLE, "1", "0", "0", "0"}, Arrays.copyOfRange(r[1], 1, 7));
	}

	@Test
	public void anUnlockResultMessageIsToasted() {
		startTcmh();
		// A message without the unlock-result prefix shows no toast.
		ucs.onReceiveUcsMessage(new UcsReason(0, ""), message("tc_im_answer"));
		idle();
		assertNull(ShadowToast.getTextOfLatestToast());
		// The text after tc_unlock_result_ is toasted unchanged.
		ucs.onReceiveUcsMessage(new UcsReason(0, ""), message("tc_unlock_result_Door opened"));
		assertEquals("Door opened", awaitToast());
	}

	@Test
	public void aForcedLogoutInFrontShowsTheLoginScreen() {
		login(ACCOUNT, PASSWORD);
		startTcmh();
		NoticeActivity screen = launch(NoticeActivity.class, null);
		// Makes this app the top task, so the forced logout follows the foreground path.
		topTask(app.getPackageName());
		// This connection failure keeps the saved password and leaves the screen open.
		ucs.onConnectionFailed(new UcsReason(300224, "no network"));
		idle();
		assertEquals(PASSWORD, SPU.getTCCPwd(app));
		assertFalse(screen.isFinishing());
		// This reason toasts login_force_off_line, removes the saved password, finishes the screen
		// and opens the login screen.
		ucs.onConnectionFailed(new UcsReason(300207, "logged in elsewhere"));
		assertEquals(str(R.string.login_force_off_line), awaitToast());
		assertLoggedOut(screen);
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void aForcedLogoutInTheBackgroundFinishesAllScreens() {
		login(ACCOUNT, PASSWORD);
		startTcmh();
		NoticeActivity screen = launch(NoticeActivity.class, null);
		// With another package on top, the screens are finished with no login screen and no toast.
		topTask("com.example.other");
		ucs.onConnectionFailed(new UcsReason(300207, "logged in elsewhere"));
		idle();
		assertLoggedOut(screen);
		assertNull(nextStarted());
		assertFalse(ActivityManager.getScreenManager().isHasActivityActived());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void thePushIdsAreBoundAndAnUpdatePushForcesANewLogin() {
		login(ACCOUNT, PASSWORD);
		startTcmh();
		// The bind broadcast carries the push user and channel ids; they are sent to the
		// CloudServer for H_AutoID 1001 and also kept in the session.
		app.sendBroadcast(new Intent(ReceiverAction.ACTION_BROADCASE_BAIDU_BIND).putExtra("extra_data", "u1").putExtra("extra_data2", "ch1"));
		waitFor(() -> server.bindingOf("1001") != null);
		assertArrayEquals(new String[] {"u1", "ch1"}, server.bindingOf("1001"));
		assertEquals("u1", TCSessionManager.get().getBDName());
		assertEquals("ch1", TCSessionManager.get().getBDCode());
		NoticeActivity screen = launch(NoticeActivity.class, null);
		topTask(app.getPackageName());
		// This first push leaves the password saved; the second one toasts login_update_off_line
		// and logs out like a forced logout.
		app.sendBroadcast(new Intent(ReceiverAction.ACTION_BROADCASE_BAIDU_MESSAGE).putExtra("extra_data", "TCPUSH20000001"));
		idle();
		assertEquals(PASSWORD, SPU.getTCCPwd(app));
		app.sendBroadcast(new Intent(ReceiverAction.ACTION_BROADCASE_BAIDU_MESSAGE).putExtra("extra_data", "TCPUSH20000000"));
		assertEquals(str(R.string.login_update_off_line), awaitToast());
		assertLoggedOut(screen);
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void theBackgroundCheckReconnectsUcsAndBindsThePushIdsWhenNotBound() throws IOException {
		// Routes requests through the recording proxy so the order of binding queries and binds
		// can be checked.
		List<String> log = recordRequests();
		MainSetupOpreationProcess p = new MainSetupOpreationProcess(app,
				((TCApplication) app).getMainRequestQueue(), ActivityManager.getScreenManager());
		// The calling client is marked failed, and while logged out checkDevId leaves
		// ucsInitedResult at -1.
		ucs.onConnectionFailed(new UcsReason(300224, "no network"));
		p.checkDevId();
		assertEquals(-1, UcsAssistService.ucsInitedResult);
		login(ACCOUNT, PASSWORD);
		// After login, the same check reconnects and sets ucsInitedResult to 1.
		p.checkDevId();
		assertEquals(1, UcsAssistService.ucsInitedResult);
		// Push ids are in the session but not yet bound, so the check queries the server and then
		// sends the bind.
		TCSessionManager.get().setBDMessage("u2", "ch2");
		p.checkDevId();
		waitFor(() -> server.bindingOf("1001") != null);
		assertArrayEquals(new String[] {"u2", "ch2"}, server.bindingOf("1001"));
		// With the binding in place, a further check queries again but sends no bind.
		p.checkDevId();
		awaitQueue(); // the ask is answered; a bind it queued would be sent before the next wait ends
		awaitQueue();
		// Requests mentioning the push binding are reduced to "ask" for the IsBaiduBinding query
		// and "bind" otherwise, and must come in the order ask, bind, ask.
		assertEquals(Arrays.asList("ask", "bind", "ask"), log.stream().filter(r -> r.contains("Baidu"))
				.map(r -> r.contains("IsBaiduBinding") ? "ask" : "bind").collect(Collectors.toList()));
	}

	@Test
	public void aDoorCallGetsInAfterLoggingOutAndInAsAnotherHouse() {
		login(ACCOUNT, PASSWORD);
		startTcmh();
		click(launch(SettingActivity.class, null), R.id.a_set_loginout);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm).performClick());
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		// Logging in as a second account; checkDevId then sets up the calling client again, so the
		// next door call still opens VideoActivity.
		login("13800000002", "cedar123");
		new MainSetupOpreationProcess(app, ((TCApplication) app).getMainRequestQueue(), ActivityManager.getScreenManager()).checkDevId();
		assertNotNull(UCSCall.incomingCall(GATE, "1", MAPLE));
		started(VideoActivity.class);
	}

	private void startTcmh() {
		tcmh = Robolectric.buildService(TCMHService.class).create();
	}

	/** The next started screen, checked to open the given activity. */
	private Intent started(Class<?> cls) {
		// Idles first so that intents started by posted work are already queued.
		idle();
		Intent i = nextStarted();
		// Resolves the intent through the package manager, so an implicit intent such as the
		// incoming-call action is matched to its activity class.
		assertEquals(cls.getName(), app.getPackageManager().resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
		return i;
	}

	private void assertLoggedOut(BaseActivity screen) {
		assertNull(SPU.getTCCPwd(app));
		// A forced logout removes only the password; the account stays saved.
		assertEquals(ACCOUNT, SPU.getTCCAccount(app));
		assertTrue(screen.isFinishing());
	}

	private void topTask(String pkg) {
		RunningTaskInfo t = new RunningTaskInfo();
		t.topActivity = new ComponentName(pkg, pkg + ".Top");
		// Replaces the task list that getRunningTasks returns from the shadow ActivityManager.
		shadowOf((android.app.ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(t));
	}

	private static UcsMessage message(String text) {
		// Only the text varies; the sender is always GATE.
		return new UcsMessage("m1", GATE, "me", text, 1, 0, null, null, 1, "2024-05-01 10:00:00");
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String title(android.app.Activity a) {
		return text(a.findViewById(R.id.a_v_title));
	}

	private static int speakerImage(android.app.Activity a) {
		// Identifies the drawable by the resource id the shadow recorded when it was created.
		return shadowOf(a.findViewById(R.id.a_video_speaker).getBackground()).getCreatedFromResId();
	}

	private Intent last(String action) {
		Intent found = null;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			// Scans every broadcast and keeps the last one with this action, or null when none was
			// sent.
			found = action.equals(i.getAction()) ? i : found;
		}
		return found;
	}

	private String[][] rows() {
		// Opens the app's call database read-only, closing it through try-with-resources; each
		// row's eight columns are read as strings, in insertion order of _id.
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("callrecords.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
				Cursor c = db.rawQuery("SELECT account, client, name, type, status, duration, unlock, time FROM callrecords ORDER BY _id", null)) {
			String[][] r = new String[c.getCount()][8];
			for (int i = 0; c.moveToNext(); i++) {
				for (int j = 0; j < 8; j++) r[i][j] = c.getString(j);
			}
			return r;
		}
	}
}
