// Part of a plain stand-in for the UCS SDK (not served by any registry here): the callbacks of the connection.
package com.yzx.listenerInterface;

import com.reason.UcsReason;

/**
 * Told when the client connects to the cloud or fails to.
 */
public interface ConnectionListener {

	void onConnectionFailed(UcsReason reason);

	void onConnectionSuccessful();
}
