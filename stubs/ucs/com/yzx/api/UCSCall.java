// Part of a plain stand-in for the UCS SDK (not served by any registry here): calls, ringing, speaker and cameras; keeps state and tells the listeners.
package com.yzx.api;

import android.content.Context;
import android.widget.LinearLayout;

import com.reason.UcsReason;
import com.yzx.listenerInterface.CallStateListener;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One call at a time. Listeners are told synchronously, on the caller's thread, after the
 * state has changed (so a listener may call back in).
 */
public class UCSCall {

	private static final CopyOnWriteArrayList<CallStateListener> LISTENERS = new CopyOnWriteArrayList<CallStateListener>();
	private static final AtomicLong SEQUENCE = new AtomicLong();
	private static final Object LOCK = new Object();

	/** The call that is up (null when none) and whether it is answered. */
	private static String sCallId;
	private static boolean sAnswered;

	private static volatile boolean sSpeakerphoneOn;
	/** The incoming-call ring and the ring-back tone heard while the called client rings. */
	private static volatile boolean sRinging;
	private static volatile boolean sCallRinging;

	private static LinearLayout sRemoteLayout;
	private static LinearLayout sLocalLayout;
	private static int sCameraIndex;
	private static RotateType sRotateType = RotateType.DEFAULT;
	private static boolean sLocalCameraOn;
	private static boolean sRemoteCameraOn;
	private static volatile boolean sCameraPreview;

	/** Adds a listener (once). */
	public static void addCallStateListener(CallStateListener listener) {
		if (listener != null) {
			LISTENERS.addIfAbsent(listener);
		}
	}

	/**
	 * Calls a client: onAlerting when it is online, else onDialFailed (300214 offline,
	 * 300224 no connection, 300212 when a call is already up).
	 */
	public static void dial(Context context, CallType type, String client) {
		// This stub ignores context and type and decides the outcome at once from the local online
		// set, while the SDK places the call over the network.
		String callId = "call" + System.currentTimeMillis() + "-" + SEQUENCE.incrementAndGet();
		UcsReason failure = null;
		synchronized (LOCK) {
			if (!UCSService.isConnected()) {
				failure = new UcsReason(UCSService.REASON_NO_CONNECTION, "not connected");
			} else if (sCallId != null) {
				failure = new UcsReason(UCSService.REASON_BUSY, "busy");
			} else if (!UCSService.isClientOnline(client)) {
				failure = new UcsReason(UCSService.REASON_OFFLINE, "offline");
			} else {
				sCallId = callId;
				sAnswered = false;
				sCallRinging = true;
			}
		}
		for (CallStateListener listener : LISTENERS) {
			if (failure == null) {
				listener.onAlerting(callId);
			} else {
				listener.onDialFailed(callId, failure);
			}
		}
	}

	/**
	 * Stand-in only (for tests and tries): a client (e.g. a door station) calls this one; when
	 * connected and no call is up, the call is up and the listeners hear onIncomingCall.
	 * Returns the call id, or null when the call could not come in.
	 */
	public static String incomingCall(String client, String callType, String userData) {
		String callId = "call" + System.currentTimeMillis() + "-" + SEQUENCE.incrementAndGet();
		synchronized (LOCK) {
			if (!UCSService.isConnected() || sCallId != null) {
				return null;
			}
			sCallId = callId;
			sAnswered = false;
		}
		for (CallStateListener listener : LISTENERS) {
			listener.onIncomingCall(callId, callType, client, "", userData);
		}
		return callId;
	}

	/** Forgets the listeners and the call (see UCSService.reset). */
	static void reset() {
		LISTENERS.clear();
		synchronized (LOCK) {
			sCallId = null;
			sAnswered = false;
		}
		sSpeakerphoneOn = false;
		sRinging = false;
		sCallRinging = false;
	}

	/** Answers the call that is up (callId "" means the current call): onAnswer. */
	public static void answer(String callId) {
		String answered;
		synchronized (LOCK) {
			if (!isCurrent(callId) || sAnswered) {
				return;
			}
			sAnswered = true;
			sRinging = false;
			sCallRinging = false;
			answered = sCallId;
		}
		for (CallStateListener listener : LISTENERS) {
			listener.onAnswer(answered);
		}
	}

	/** Hangs up the call that is up (callId "" means the current call): onHangUp. */
	public static void hangUp(String callId) {
		synchronized (LOCK) {
			if (!isCurrent(callId)) {
				return;
			}
		}
		endCall(new UcsReason(UCSService.REASON_HUNGUP_MYSELF, "hung up"));
	}

	/** Ends the call that is up, if any, and tells onHangUp with the reason. */
	static void endCall(UcsReason reason) {
		String ended;
		synchronized (LOCK) {
			if (sCallId == null) {
				return;
			}
			ended = sCallId;
			sCallId = null;
			sAnswered = false;
			sRinging = false;
			sCallRinging = false;
		}
		for (CallStateListener listener : LISTENERS) {
			listener.onHangUp(ended, reason);
		}
	}

	private static boolean isCurrent(String callId) {
		return sCallId != null && (callId == null || callId.length() == 0 || callId.equals(sCallId));
	}

	public static void setSpeakerphone(boolean on) {
		// Only the flag changes here; the audio output is not switched, unlike the SDK, which
		// routes the sound to the speaker.
		sSpeakerphoneOn = on;
	}

	public static boolean isSpeakerphoneOn() {
		return sSpeakerphoneOn;
	}

	/** Starts the incoming-call ring. */
	public static void startRinging(boolean isVideo) {
		// Only the flag is set here and isVideo is ignored; no ringtone sounds, unlike the SDK,
		// which plays the ring.
		sRinging = true;
	}

	public static void stopRinging() {
		sRinging = false;
	}

	/** Stops the ring-back tone. */
	public static void stopCallRinging() {
		sCallRinging = false;
	}

	/** Keeps the layouts that show the remote and the local camera. */
	public static void initCameraConfig(Context context, LinearLayout remoteLayout, LinearLayout localLayout) {
		synchronized (LOCK) {
			sRemoteLayout = remoteLayout;
			sLocalLayout = localLayout;
		}
	}

	/** Picks the camera (index) and its rotation. */
	public static void switchCameraDevice(int cameraIndex, RotateType rotateType) {
		synchronized (LOCK) {
			sCameraIndex = cameraIndex;
			sRotateType = rotateType;
		}
	}

	/** Shows the given camera view(s) in the configured layouts. */
	public static void refreshCamera(UCSCameraType type) {
		// Only the on flags change here; no camera view is put into the layouts, unlike the SDK,
		// which shows the video there.
		synchronized (LOCK) {
			if (type != UCSCameraType.REMOTECAMERA && sLocalLayout != null) {
				sLocalCameraOn = true;
			}
			if (type != UCSCameraType.LOCALCAMERA && sRemoteLayout != null) {
				sRemoteCameraOn = true;
			}
		}
	}

	/** Closes the given camera view(s): 0, or -1 when initCameraConfig was not called. */
	public static int closeCamera(UCSCameraType type) {
		synchronized (LOCK) {
			if (sRemoteLayout == null && sLocalLayout == null) {
				return -1;
			}
			if (type != UCSCameraType.REMOTECAMERA) {
				sLocalCameraOn = false;
			}
			if (type != UCSCameraType.LOCALCAMERA) {
				sRemoteCameraOn = false;
			}
			return 0;
		}
	}

	public static void setCameraPreViewStatu(Context context, boolean preview) {
		sCameraPreview = preview;
	}

	/** What setCameraPreViewStatu last set (false before). */
	public static boolean isCameraPreviewStatu(Context context) {
		return sCameraPreview;
	}
}
