/*
 * Base class for the app's Robolectric tests. Each test gets a freshly started CloudServer.
 * Afterwards every queued request is answered and the shared static state is reset before that
 * server stops. The static helpers act as a person would, launching screens, typing, clicking and
 * waiting for toasts. waitFor keeps the main looper running because the app's request queue
 * answers on its own thread. recordRequests optionally puts a logging HTTP proxy in front of the
 * server.
 */
package com.brirolor.cocmuh;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.brirolor.cocassistlib.ucs.UcsAssistService;
import com.brirolor.cocmuh.activity.ActivityManager;
import com.brirolor.cocmuh.activity.LoginActivity;
import com.brirolor.cocmuh.activity.MainActivity;
import com.brirolor.cocmuh.activity.TCApplication;
import com.brirolor.cocmuh.analysis.UpdateUserInfoRequestAnalysis;
import com.brirolor.cocmuh.model.UpdateUserInfoJson;
import com.brirolor.cocmuh.process.BluetoothLoop;
import com.brirolor.cocmuh.server.TCSessionManager;
import com.yzx.api.UCSService;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cloudstub.CloudServer;

/** Shared set-up: the stand-in cloud for each test, and small steps a person would take. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
	/**
	 * The credentials the CloudServer accepts; the session it returns for them has H_AutoID
	 * "1001".
	 */
	protected static final String ACCOUNT = "13800000001", PASSWORD = "maple123";
	protected CloudServer server;
	/**
	 * Set only by recordRequests; null means no proxy was started in this test.
	 */
	private HttpServer recorder;

	@Before
	public void startServer() throws Exception {
		// A new server for each test, so codes and bindings do not carry over between tests.
		server = CloudServer.start();
		// The home screen's update timer would fetch through later tests' proxies; AboutActivity's tests cover the job.
		Field started = MainActivity.class.getDeclaredField("sAutoUpdateStarted");
		started.setAccessible(true);
		// The field is static, so setBoolean takes a null instance.
		started.setBoolean(null, true);
	}

	@After
	public void stopServer() {
		awaitQueue(); // this test's requests are answered here, not in the next test
		// Then resets every static that outlives a test: tracked screens, the session and its push
		// ids, the calling client's state and the Bluetooth loop flag.
		ActivityManager.getScreenManager().finishAllActivityExceptOne(null);
		TCSessionManager.get().clear();
		TCSessionManager.get().setBDMessage(null, null);
		UCSService.reset();
		UcsAssistService.ucsInitedResult = 0;
		UcsAssistService.isSystemCalling = false;
		UcsAssistService.mapStatus.clear();
		BluetoothLoop.isStop = true;
		// The server stops only after the queue has drained, so no late request reaches a stopped
		// server.
		server.stop();
		if (recorder != null) {
			recorder.stop(0);
		}
	}

	/**
	 * Puts a recorder in front of the stand-in as the JVM's HTTP proxy: it notes each request
	 * ("METHOD uri body"), passes proxied ones on to the stand-in and answers direct ones 200.
	 */
	protected List<String> recordRequests() throws IOException {
		// A thread-safe list, because the HTTP server's handler threads add entries while the test
		// thread reads them.
		List<String> log = new CopyOnWriteArrayList<>();
		// Port 0 lets the system pick a free loopback port, which is read back below to set
		// http.proxyPort.
		recorder = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		recorder.createContext("/", ex -> {
			byte[] body = ex.getRequestBody().readAllBytes(), out = new byte[0];
			log.add((ex.getRequestMethod() + " " + ex.getRequestURI() + " " + new String(body, StandardCharsets.UTF_8)).trim());
			int code = 200;
			// A proxied request carries the full URL in its request line. Only its path is re-sent
			// to the CloudServer, while a request with a relative URI gets an empty 200.
			if (ex.getRequestURI().isAbsolute()) {
				URL url = new URL(server.url(ex.getRequestURI().getPath()));
				// NO_PROXY keeps this forwarded call from passing through the proxy setting again
				// and looping back here.
				HttpURLConnection c = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
				c.setRequestMethod(ex.getRequestMethod());
				// Only the first value of each header is copied.
				ex.getRequestHeaders().forEach((k, v) -> c.setRequestProperty(k, v.get(0)));
				if (body.length > 0) {
					c.setDoOutput(true);
					c.getOutputStream().write(body);
				}
				code = c.getResponseCode();
				// Error statuses keep their body, read from the error stream because
				// getInputStream throws for codes of 400 and above.
				out = (code < 400 ? c.getInputStream() : c.getErrorStream()).readAllBytes();
			}
			// For HttpServer, -1 means no body, while 0 would mean a chunked body of unknown
			// length.
			ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		recorder.start();
		System.setProperty("http.proxyPort", String.valueOf(recorder.getAddress().getPort()));
		return log;
	}

	/** Runs the main looper until the condition holds (the queue answers from its own thread). */
	protected static void waitFor(BooleanSupplier condition) {
		// A 15-second limit turns a hang into a "timed out" assertion failure.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Runs any main-thread work posted by callbacks from the queue's thread before the
			// condition is checked again.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				// The short sleep gives the request thread time to answer between checks.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until a request queued now is answered, and so every one queued before it. */
	protected static void awaitQueue() {
		// Both the success and the error callback set the flag, so an error answer still ends the
		// wait.
		AtomicBoolean answered = new AtomicBoolean();
		((TCApplication) RuntimeEnvironment.getApplication()).getMainRequestQueue().add(new UpdateUserInfoRequestAnalysis(
				"x", "0", new UpdateUserInfoJson(null, null), r -> answered.set(true), e -> answered.set(true)));
		waitFor(answered::get);
	}

	protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		// setup() carries the activity through create, start, resume and visible, so the screen is
		// fully shown on return.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static Intent nextStarted() {
		// Removes and returns the oldest started intent not yet taken, or null when none is left.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Waits for the next toast with some text and returns it. */
	protected static String awaitToast() {
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Clicks a view and waits for the toast that the click brings. */
	protected static String toastOf(Activity activity, int id) {
		// Clearing first means a toast from before the click can never be returned.
		ShadowToast.reset();
		click(activity, id);
		return awaitToast();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		// performClick returns false when no click listener ran, so a view that ignores clicks
		// fails here.
		assertTrue(activity.findViewById(id).performClick());
	}

	protected static String text(TextView view) {
		return view.getText().toString();
	}

	protected static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Logs in from the login screen as a person would; returns the screen it opened. */
	protected static Intent login(String account, String password) {
		LoginActivity login = launch(LoginActivity.class, null);
		type(login, R.id.a_login_etaccount, account);
		type(login, R.id.a_login_etpass, password);
		click(login, R.id.a_login_login);
		// A login that does not finish the screen, such as a refused one, times out here.
		waitFor(login::isFinishing);
		return nextStarted();
	}
}
