// Part of a plain stand-in for the UCS SDK (not served by any registry here): the callbacks of IM messages and user states.
package com.yzx.listenerInterface;

import com.reason.UcsReason;
import com.yzx.tcp.packet.UcsMessage;

import java.util.ArrayList;

/**
 * Told about sent and received IM messages and about queried user states.
 */
public interface MessageListener {

	void onDownloadAttachedProgress(String msgId, String filePath, int size, int progress);

	void onReceiveUcsMessage(UcsReason reason, UcsMessage message);

	void onSendFileProgress(int progress);

	/** A message was sent; reason is null when it went out, else why it failed. */
	void onSendUcsMessage(UcsReason reason, UcsMessage message);

	/** The states (UcsStatus) of the queried clients. */
	void onUserState(ArrayList list);
}
