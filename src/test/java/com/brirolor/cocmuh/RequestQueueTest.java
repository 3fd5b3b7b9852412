/*
 * Exercises the app's main RequestQueue with Probe requests: priority order, the network chosen
 * per method, error delivery, cancellation, a download that cannot be written, and a connection
 * failure toast. The first Probe blocks inside getParams until the test has queued the rest, so
 * the others wait together and leave by priority. Probes append their outcome to out, and
 * recordRequests logs what reached the network. Comparing the two lists gives both the delivery
 * order and the order on the wire.
 */
package com.brirolor.cocmuh;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import com.brirolor.cocassistlib.solly.NetworkResponse;
import com.brirolor.cocassistlib.solly.Request;
import com.brirolor.cocassistlib.solly.RequestQueue;
import com.brirolor.cocassistlib.solly.Response;
import com.brirolor.cocassistlib.solly.util.DownloadRequest;
import com.brirolor.cocmuh.activity.NoticeActivity;
import com.brirolor.cocmuh.activity.TCApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class RequestQueueTest extends AppCase {
	private final List<String> out = new ArrayList<>();
	/**
	 * entered opens once the first Probe is inside getParams, and gate keeps it there until the
	 * test opens it.
	 */
	private final CountDownLatch entered = new CountDownLatch(1), gate = new CountDownLatch(1);

	/** A request that notes its result; the one named "first" holds the dispatcher until the gate opens. */
	private class Probe extends Request<Integer> {
		final String name;
		final Priority priority;

		Probe(int method, String url, Priority priority, String name) {
			// An error is recorded as the name, then E and the error code.
			super(method, url, e -> out.add(name + " E" + e.getErrorCode()));
			this.name = name;
			this.priority = priority;
		}

		@Override
		public Priority getPriority() {
			return priority;
		}

		@Override
		public Map<String, Object> getParams() {
			if (name.equals("first")) {
				entered.countDown();
				try {
					gate.await();
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			}
			return Collections.singletonMap("n", name);
		}

		@Override
		public FileInputStream getFileInputStream() throws FileNotFoundException {
			// Writes a body named after the probe into the cache and streams it, so the log shows
			// "body of" and the name after the query.
			File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
			try {
				Files.write(f.toPath(), ("body of " + name).getBytes());
			} catch (java.io.IOException e) {
				throw new AssertionError(e);
			}
			return new FileInputStream(f);
		}

		@Override
		protected Response<Integer> parseNetworkResponse(NetworkResponse r) {
			// The result is the body length when a body exists, else the HTTP status code, so 200
			// marks an answer without a body.
			return Response.success(r.data == null ? r.statusCode : r.data.length);
		}

		@Override
		protected void deliverResponse(Integer r) {
			// Adds " off main" when delivered on another thread, so the expected list also proves
			// delivery on the main thread.
			out.add(name + " " + r + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off main"));
		}
	}

	@Test
	public void requestsRunOnTheirMethodsNetworkInPriorityOrderAndAnswerOnTheMainThread() throws Exception {
		List<String> log = recordRequests();
		RequestQueue queue = ((TCApplication) RuntimeEnvironment.getApplication()).getMainRequestQueue();
		String up = "http://127.0.0.1:" + System.getProperty("http.proxyPort") + "/up";
		queue.add(new Probe(Request.Method.POST, up, Request.Priority.NORMAL, "first"));
		// Waiting until first is held means every later add queues behind it.
		entered.await();
		queue.add(new Probe(Request.Method.POST, up, Request.Priority.LOW, "low"));
		queue.add(new Probe(Request.Method.POST, up, Request.Priority.NORMAL, "n1"));
		queue.add(new Probe(Request.Method.POST, up, Request.Priority.HIGH, "high"));
		queue.add(new Probe(Request.Method.POST, up, Request.Priority.IMMEDIATE, "now"));
		queue.add(new Probe(Request.Method.GET, "http://cloud.vendor.example/TC_Img/AD/ad1.png", Request.Priority.NORMAL, "get"));
		// This probe goes to the server's /up, which answers with an error delivered as
		// ERROR_NULL, and the probe never appears in the log.
		queue.add(new Probe(Request.Method.POST, server.url("/up"), Request.Priority.NORMAL, "404"));
		// Cancelled right after it is added, so it neither sends nor delivers: eight requests give
		// seven outcomes.
		queue.add(new Probe(Request.Method.POST, up, Request.Priority.NORMAL, "gone")).cancel();
		gate.countDown();
		waitFor(() -> out.size() == 7);
		int png = getClass().getResourceAsStream("/cloudstub/ad.png").readAllBytes().length;
		// After first come IMMEDIATE, then HIGH, then the three NORMAL requests in the order they
		// were added, and LOW last.
		assertEquals(Arrays.asList("first 200", "now 200", "high 200", "n1 200", "get " + png, "404 E"
				+ com.brirolor.cocassistlib.solly.SolleyException.ErrorEnum.ERROR_NULL.getCode(), "low 200"), out);
		assertEquals(Arrays.asList("POST /up?n=first body of first", "POST /up?n=now body of now",
				"POST /up?n=high body of high", "POST /up?n=n1 body of n1",
				"GET http://cloud.vendor.example/TC_Img/AD/ad1.png", "POST /up?n=low body of low"), log);
	}

	@Test
	public void aDownloadThatCannotBeWrittenIsAnError() {
		// The missing folder makes the write fail, so the error listener gets ERROR_NULL and the
		// success listener never runs.
		File missing = new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing/ad.png");
		RequestQueue queue = ((TCApplication) RuntimeEnvironment.getApplication()).getMainRequestQueue();
		queue.add(new DownloadRequest("http://cloud.vendor.example/TC_Img/AD/ad1.png", missing.getPath(),
				r -> out.add("written"), e -> out.add("E" + e.getErrorCode())));
		waitFor(() -> out.size() == 1);
		assertEquals("E" + com.brirolor.cocassistlib.solly.SolleyException.ErrorEnum.ERROR_NULL.getCode(), out.get(0));
	}

	@Test
	public void aConnectionFailureShowsTheConnectToast() throws Exception {
		login(ACCOUNT, PASSWORD);
		// Port 0 binds a free port that is closed again when the try ends, so pointing the proxy
		// there makes every connection fail.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		launch(NoticeActivity.class, null);
		assertEquals(str(R.string.error_connect), awaitToast());
	}
}
