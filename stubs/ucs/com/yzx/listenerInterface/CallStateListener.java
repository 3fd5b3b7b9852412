// Part of a plain stand-in for the UCS SDK (not served by any registry here): the callbacks of a call.
package com.yzx.listenerInterface;

import com.reason.UcsReason;

/**
 * Told how a call goes.
 */
public interface CallStateListener {

	/** The called client is ringing. */
	void onAlerting(String callId);

	/** The call is answered. */
	void onAnswer(String callId);

	void onCallBackSuccess();

	/** The call could not be made. */
	void onDialFailed(String callId, UcsReason reason);

	/** The call ended. */
	void onHangUp(String callId, UcsReason reason);

	void onIncomingCall(String callId, String callType, String callerClient, String nickName, String userData);

	void onNetWorkState(int state);

	void onCameraCapture(String filePath);

	void onDTMF(int dtmfCode);
}
