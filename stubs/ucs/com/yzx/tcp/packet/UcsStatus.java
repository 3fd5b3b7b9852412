// Part of a plain stand-in for the UCS SDK (not served by any registry here): one client's online state, as a state query reports it.
package com.yzx.tcp.packet;

/**
 * Whether a client was online when its state was queried.
 */
public class UcsStatus {

	private final String uid;
	private final boolean online;

	public UcsStatus(String uid, boolean online) {
		this.uid = uid;
		this.online = online;
	}

	/** The client id. */
	public String getUid() {
		return uid;
	}

	public boolean isOnline() {
		return online;
	}

	@Override
	public String toString() {
		return uid + (online ? ":online" : ":offline");
	}
}
