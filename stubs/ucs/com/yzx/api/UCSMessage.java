// Part of a plain stand-in for the UCS SDK (not served by any registry here): IM messages and user state queries; keeps state and tells the listeners.
package com.yzx.api;

import com.reason.UcsReason;
import com.yzx.listenerInterface.MessageListener;
import com.yzx.tcp.packet.UcsMessage;
import com.yzx.tcp.packet.UcsStatus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * IM messages and user states. Listeners are told synchronously, on the caller's thread.
 */
public class UCSMessage {

	/** UcsMessage type: sent by this client. */
	private static final int TYPE_SEND = 1;
	/** UcsMessage sendSuccess: sent, failed. */
	private static final int SEND_OK = 1;
	private static final int SEND_FAILED = 2;

	private static final CopyOnWriteArrayList<MessageListener> LISTENERS = new CopyOnWriteArrayList<MessageListener>();

	/** Adds a listener (once). */
	public static void addMessageListener(MessageListener listener) {
		if (listener != null) {
			LISTENERS.addIfAbsent(listener);
		}
	}

	/** Forgets the listeners (see UCSService.reset). */
	static void reset() {
		LISTENERS.clear();
	}

	/**
	 * Sends a message of the given kind (extra_mime: 1 text, 2 image, ...) with an optional
	 * attachment path: onSendUcsMessage with a null reason when it went out, or with 300214
	 * (client offline) / 300224 (no connection) and sendSuccess 2.
	 */
	public static void sendUcsMessage(String touid, String msg, String extra, int msgType) {
		UcsReason failure = null;
		if (!UCSService.isConnected()) {
			failure = new UcsReason(UCSService.REASON_NO_CONNECTION, "not connected");
		} else if (!UCSService.isClientOnline(touid)) {
			failure = new UcsReason(UCSService.REASON_OFFLINE, "offline");
		}
		File file = extra == null ? null : new File(extra);
		// The message goes nowhere in this stub, so no other client ever hears
		// onReceiveUcsMessage; the SDK sends it through the cloud.
		UcsMessage message = new UcsMessage(UUID.randomUUID().toString().replace("-", ""),
				UCSService.clientId(), touid, msg, msgType, TYPE_SEND,
				file == null ? null : file.getName(),
				file == null ? null : String.valueOf(file.length() / 1024),
				failure == null ? SEND_OK : SEND_FAILED,
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
		for (MessageListener listener : LISTENERS) {
			listener.onSendUcsMessage(failure, message);
		}
	}

	/**
	 * Asks the cloud which of the clients are online: onUserState with one UcsStatus per
	 * client. Without a connection the query cannot go out and nothing is told.
	 */
	public static void queryUserState(ClientType type, ArrayList<String> uids) {
		if (!UCSService.isConnected()) {
			return;
		}
		// The states come from setClientOnline, not from the cloud as in the SDK, and type is
		// ignored.
		ArrayList<UcsStatus> states = new ArrayList<UcsStatus>();
		for (String uid : uids) {
			states.add(new UcsStatus(uid, UCSService.isClientOnline(uid)));
		}
		for (MessageListener listener : LISTENERS) {
			listener.onUserState(states);
		}
	}

	/** Asks the cloud whether one client is online (see the list form). */
	public static void queryUserState(ClientType type, String uid) {
		queryUserState(type, new ArrayList<String>(Collections.singletonList(uid)));
	}
}
