/*
 * Drives the home screen's jobs through Robolectric: the ad pager and the image loader behind it,
 * unlocking and watching a door station, the notices list, and the about screen's update check.
 * Each test logs in first through home, which launches MainActivity with the Intent the login
 * produced. The door tests create UcsAssistService before logging in and mark a station online or
 * offline with UCSService.setClientOnline. They then call door, which clears the shared mapStatus,
 * taps a tab and waits for the station query to land there. Sent messages and call events are read
 * back from the application's recorded broadcasts, where the newest matching broadcast is the last
 * one sent.
 */
package com.brirolor.cocmuh;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brirolor.cocassistlib.ucs.UMessage;
import com.brirolor.cocassistlib.ucs.UcsAssistService;
import com.brirolor.cocassistlib.ucs.UcsDefineAction;
import com.brirolor.cocmuh.activity.*;
import com.brirolor.cocmuh.server.Session;
import com.brirolor.cocmuh.server.TCSessionManager;
import com.brirolor.cocmuh.util.ImageLoader;
import com.brirolor.cocmuh.view.AdViewPagerAdapter;
import com.yzx.api.UCSService;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.function.IntSupplier;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeJobsTest extends AppCase {
	private static MainActivity home(String account, String password) {
		return launch(MainActivity.class, login(account, password));
	}

	/** Taps a door button and lets the station query and the 1 s wait run. */
	private static void door(MainActivity main, int button, String talkName) {
		// Clearing mapStatus first means the wait below sees only this tap's entry, not one left
		// from an earlier tap in the same test.
		UcsAssistService.mapStatus.clear();
		click(main, button);
		waitFor(() -> UcsAssistService.mapStatus.containsKey(talkName));
		// Without advancing the main looper's clock, the step scheduled one second later would not
		// yet have run when the caller inspects broadcasts or dialogs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/**
	 * Keeps, in send order, every broadcast the application has sent so far with the given action;
	 * tests compare its size before and after an action to show that nothing new went out.
	 */
	private static List<Intent> broadcasts(String action) {
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> action.equals(i.getAction())).collect(Collectors.toList());
	}

	/**
	 * Reads the UMessage from the "extra_data" extra of the newest send broadcast; if none was
	 * sent, get throws and the test fails.
	 */
	private static UMessage lastSent() {
		List<Intent> sent = broadcasts(UcsDefineAction.ACTION_UCSMESSAGE_ONSENDUCSMESSAGE);
		return (UMessage) sent.get(sent.size() - 1).getSerializableExtra("extra_data");
	}

	/**
	 * Builds the row afresh from the adapter instead of reading a child of the ListView, so it
	 * works even when the list has never been laid out.
	 */
	private static int color(ListView list, int row) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.item_guarddd_name))
				.getCurrentTextColor();
	}

	@Test
	public void theAdsShowTheirImagesAndALinkedAdOpensItsLink() throws Exception {
		ViewPager pager = home(ACCOUNT, PASSWORD).findViewById(R.id.vp_main_ad);
		// Pages are found by tag, which is the page index; waiting for tag 1 ensures at least two
		// pages exist.
		waitFor(() -> pager.getAdapter() != null && pager.findViewWithTag(1) != null);
		ImageView first = pager.findViewWithTag(0), second = pager.findViewWithTag(1);
		// Both images start as the advertisement placeholder, so any other resource id means a
		// downloaded image replaced it.
		waitFor(() -> shadowOf(first.getDrawable()).getCreatedFromResId() != R.drawable.img_home_advertisement
				&& shadowOf(second.getDrawable()).getCreatedFromResId() != R.drawable.img_home_advertisement);
		// Each downloaded ad is stored under the cache's TCCloud folder; two files holding the
		// bytes of the served PNG show both ads were fetched and stored unchanged.
		File[] cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "TCCloud").listFiles();
		assertEquals(2, cached.length);
		byte[] png = getClass().getResourceAsStream("/cloudstub/ad.png").readAllBytes();
		for (File f : cached) {
			assertArrayEquals(png, Files.readAllBytes(f.toPath()));
		}
		// Only the first ad carries a link: tapping it starts an ACTION_VIEW Intent, while tapping
		// the second starts nothing.
		assertTrue(first.performClick());
		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.example.com/offers", view.getDataString());
		assertTrue(second.performClick());
		assertNull(nextStarted());
		assertEquals(0, new AdViewPagerAdapter(pager.getContext(), new ArrayList<>()).getCount());
	}

	@Test
	public void theImageLoaderShowsTheErrorImageForAMissingOneAndServesTheCache() throws Exception {
		List<String> log = recordRequests();
		ImageLoader loader = new ImageLoader(RuntimeEnvironment.getApplication());
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		int placeholder = R.drawable.img_home_advertisement;
		// The same resource serves as both the default and the error image, so its id marks either
		// state and any other id means a real image arrived.
		ImageLoader.ImageListener shown = ImageLoader.getImageListener(view, placeholder, placeholder);
		IntSupplier res = () -> shadowOf(view.getDrawable()).getCreatedFromResId();
		String ad = "http://cloud.vendor.example/TC_Img/AD/ad1.png";
		loader.get(ad, shown);
		waitFor(() -> res.getAsInt() != placeholder);
		// A URL the server does not serve leaves the error image in place once the queue has
		// finished.
		loader.get("http://cloud.vendor.example/none.png", shown);
		awaitQueue();
		assertEquals(placeholder, res.getAsInt());
		// The repeat request for the cached ad sets the image at once, before any queue wait,
		// because the cache answers it.
		loader.get(ad, shown);
		assertNotEquals(placeholder, res.getAsInt());
		awaitQueue();
		// Only two PNG requests reach the network, the first ad and the missing one.
		assertEquals(2, log.stream().filter(r -> r.contains(".png")).count());
	}

	@Test
	public void unlockOpensTheOnlyStationWhenItIsOnlineElseSaysOffline() {
		Robolectric.buildService(UcsAssistService.class).create();
		MainActivity main = home(ACCOUNT, PASSWORD);
		// With a single station online, the tap unlocks it directly by sending it a message made
		// of a fixed prefix and one or more digits.
		UCSService.setClientOnline("dc_maple_gate", true);
		door(main, R.id.a_main_tab1, "dc_maple_gate");
		UMessage sent = lastSent();
		assertEquals("dc_maple_gate", sent.getTouid());
		assertTrue(sent.getMsg().matches("tc_20150330_unlock\\d+"));
		assertEquals(Collections.singletonMap("dc_maple_gate", "Maple Court Gate"), TCSessionManager.get().getEquipmentMaps());
		// This count lets the last assert show that the offline tap sent nothing.
		int count = broadcasts(UcsDefineAction.ACTION_UCSMESSAGE_ONSENDUCSMESSAGE).size();
		UCSService.setClientOnline("dc_maple_gate", false);
		door(main, R.id.a_main_tab1, "dc_maple_gate");
		assertEquals(str(R.string.call_outline), ShadowToast.getTextOfLatestToast());
		assertEquals(count, broadcasts(UcsDefineAction.ACTION_UCSMESSAGE_ONSENDUCSMESSAGE).size());
	}

	@Test
	public void unlockWithSeveralStationsListsThemAndUnlocksTheTappedOne() {
		Robolectric.buildService(UcsAssistService.class).create();
		MainActivity main = home("13800000002", "cedar123");
		UCSService.setClientOnline("dc_cedar_south", true);
		door(main, R.id.a_main_tab1, "dc_cedar_south");
		// With more than one station, the tap shows a picker dialog instead of sending.
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = dialog.findViewById(R.id.frag_body_listview);
		assertTrue(dialog.isShowing());
		// The two rows get different text colors; row 1 is the station set online above.
		assertEquals(0xFFA6A6A6, color(list, 0));
		assertEquals(0xFF2C93FD, color(list, 1));
		assertEquals(2, TCSessionManager.get().getEquipmentMaps().size());
		assertEquals("Cedar South Gate", TCSessionManager.get().getEquipmentMaps().get("dc_cedar_south"));
		// Tapping row 1 sends the unlock to that station and closes the dialog.
		list.performItemClick(null, 1, 1);
		assertEquals("dc_cedar_south", lastSent().getTouid());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void unlockSaysObtainFailWhenTheServerRefuses() {
		MainActivity main = home(ACCOUNT, PASSWORD);
		// Logging in again expires the first session's sign, so putting the saved session back
		// makes the station query be refused.
		Session stale = TCSessionManager.get().getSession();
		login(ACCOUNT, PASSWORD);
		TCSessionManager.get().setSession(stale);
		click(main, R.id.a_main_tab1);
		assertEquals(str(R.string.obtain_fail), awaitToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void watchingAStationCallsItByVideo() {
		Robolectric.buildService(UcsAssistService.class).create();
		MainActivity main = home("13800000002", "cedar123");
		UCSService.setClientOnline("dc_cedar_south", true);
		door(main, R.id.a_main_tab2, "dc_cedar_south");
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.frag_body_listview);
		list.performItemClick(null, 1, 1);
		// Tapping a station starts an Intent with the incoming-video-call action and
		// EXTRA_ACCORDCALL set to CALL_TO.
		Intent call = nextStarted();
		assertEquals(UcsDefineAction.ACTION_UCSCALL_ONINCOMINGCALL_VIDEO, call.getAction());
		assertEquals(VideoActivity.CALL_TO, call.getIntExtra(VideoActivity.EXTRA_ACCORDCALL, -1));
		VideoActivity video = launch(VideoActivity.class, call);
		// The title joins the call_to string with the station's name from the equipment map.
		assertEquals(str(R.string.call_to) + "Cedar South Gate", text(video.findViewById(R.id.a_v_title)));
		// Launching the activity dials: an alerting broadcast goes out and no dial-failed one
		// does.
		assertFalse(broadcasts(UcsDefineAction.ACTION_UCSCALL_ONALERTING).isEmpty());
		assertTrue(broadcasts(UcsDefineAction.ACTION_UCSCALL_ONDIALFAILED).isEmpty());
	}

	@Test
	public void theNoticesListOpensANoticesContent() {
		click(home(ACCOUNT, PASSWORD), R.id.a_main_tab3);
		NoticeActivity notices = launch(NoticeActivity.class, nextStarted());
		ListView list = notices.findViewById(R.id.a_listbody_list);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		// Row 1 is the second of the three notices.
		android.view.View row = list.getAdapter().getView(1, null, list);
		assertEquals("Summer garden party", text(row.findViewById(R.id.item_msg_title)));
		assertEquals("2024-05-12 18:30", text(row.findViewById(R.id.item_msg_time)));
		list.performItemClick(row, 1, 1);
		NoticeDetailsActivity details = launch(NoticeDetailsActivity.class, nextStarted());
		android.webkit.WebView web = details.findViewById(R.id.a_details_web);
		// The details screen loads the notice body as HTML data with a base URL, so the wait
		// covers the content fetch.
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h3>Garden party</h3>"));
	}

	@Test
	public void aboutShowsTheVersionAndTheUpdateCheckDeletesAnUnsignedFile() throws Exception {
		List<String> log = recordRequests();
		login(ACCOUNT, PASSWORD);
		click(launch(SettingActivity.class, null), R.id.a_set_layoutabout);
		AboutActivity about = launch(AboutActivity.class, nextStarted());
		assertEquals("1.0", text(about.findViewById(R.id.about_version)));
		// A server version code of 1 is not newer, so the check toasts and requests no APK.
		server.setUpdateVerCode(1);
		click(about, R.id.about_update);
		assertEquals(str(R.string.servion_newed), awaitToast());
		assertFalse(log.stream().anyMatch(r -> r.endsWith(".apk")));
		server.setUpdateVerCode(2);
		// The download runs on a thread the tap starts; snapshotting the live threads first lets
		// the test join each new non-daemon thread, waiting up to 15 s each.
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		click(about, R.id.about_update);
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(t) && !t.isDaemon()) {
				t.join(15000);
			}
		}
		// The APK was fetched and its folder exists, but the file is gone and no notification was
		// posted, because the unsigned file was deleted.
		assertTrue(log.contains("GET http://updates.example/TC_Img/DevPluginFile/AppUpdate/coc_mp/coc_mp_v2.apk"));
		File apk = new File(about.getFilesDir(), "appvendor/ver2_coc_mp_v2.apk");
		assertTrue(apk.getParentFile().isDirectory());
		assertFalse(apk.exists());
		NotificationManager nm = (NotificationManager) about.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
	}
}
