// Part of a plain stand-in for the UCS SDK (not served by any registry here): the connection to the cloud and which clients it sees online; keeps state and tells the listeners.
package com.yzx.api;

import android.content.Context;

import com.reason.UcsReason;
import com.yzx.listenerInterface.ConnectionListener;

import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's connection. Listeners are told synchronously, on the caller's thread.
 * Door stations are devices of the cloud: a client is online only when
 * {@link #setClientOnline(String, boolean)} has said so.
 */
public class UCSService {

	/** Reason codes the stand-in reports, as the SDK numbers them. */
	static final int REASON_BUSY = 300212;
	static final int REASON_OFFLINE = 300214;
	static final int REASON_NO_CONNECTION = 300224;
	static final int REASON_HUNGUP_MYSELF = 300225;

	private static final CopyOnWriteArrayList<ConnectionListener> LISTENERS = new CopyOnWriteArrayList<ConnectionListener>();
	private static final Set<String> ONLINE_CLIENTS = ConcurrentHashMap.newKeySet();

	private static volatile Context sContext;
	private static volatile boolean sConnected;
	private static volatile String sClientId;

	/** Adds a listener (once). */
	public static void addConnectionListener(ConnectionListener listener) {
		if (listener != null) {
			LISTENERS.addIfAbsent(listener);
		}
	}

	/** Prepares the SDK: keeps the application context. */
	public static void initAction(Context context) {
		Context app = context.getApplicationContext();
		sContext = app != null ? app : context;
	}

	/**
	 * Initialises the SDK (preparing it if initAction was not called) and, when connect is
	 * true, connects this client to the cloud: the listeners hear onConnectionSuccessful.
	 */
	public static void init(Context context, boolean connect) {
		if (sContext == null) {
			initAction(context);
		}
		// No network connection is made here: connecting always succeeds at once with a random id,
		// unlike the SDK, which logs in to the cloud and can fail.
		if (connect) {
			synchronized (UCSService.class) {
				if (sClientId == null) {
					sClientId = String.valueOf(10000000000000L + (long) (new Random().nextDouble() * 89999999999999L));
				}
				sConnected = true;
			}
			for (ConnectionListener listener : LISTENERS) {
				listener.onConnectionSuccessful();
			}
		}
	}

	/**
	 * Disconnects from the cloud; a call that is up is hung up first. The listeners then hear
	 * onConnectionFailed with 300224 (no connection), as on a lost connection.
	 */
	public static void uninit() {
		UCSCall.endCall(new UcsReason(REASON_HUNGUP_MYSELF, "hung up"));
		sConnected = false;
		for (ConnectionListener listener : LISTENERS) {
			listener.onConnectionFailed(new UcsReason(REASON_NO_CONNECTION, "not connected"));
		}
	}

	/**
	 * Stand-in only (for tests and tries): says whether a client (e.g. a door station's talk
	 * name) is online.
	 */
	public static void setClientOnline(String clientId, boolean online) {
		if (online) {
			ONLINE_CLIENTS.add(clientId);
		} else {
			ONLINE_CLIENTS.remove(clientId);
		}
	}

	/**
	 * Stand-in only (for tests and tries): forgets the listeners, the online clients, the
	 * connection and the call, as a fresh process would have them.
	 */
	public static void reset() {
		LISTENERS.clear();
		ONLINE_CLIENTS.clear();
		sConnected = false;
		sContext = null;
		UCSCall.reset();
		UCSMessage.reset();
	}

	static boolean isConnected() {
		return sConnected;
	}

	static boolean isClientOnline(String clientId) {
		return clientId != null && ONLINE_CLIENTS.contains(clientId);
	}

	/** This client's id, given at the first connection (null before). */
	static String clientId() {
		return sClientId;
	}
}
