// Part of a plain stand-in for the UCS SDK (not served by any registry here): the reason a call or message ended or failed.
package com.reason;

/**
 * A reason code and its text, as the SDK reports them to the listeners.
 */
public class UcsReason {

	private final int reason;
	private final String msg;

	public UcsReason(int reason, String msg) {
		this.reason = reason;
		this.msg = msg;
	}

	/** The reason code (e.g. 300214: the called client is offline). */
	public int getReason() {
		return reason;
	}

	/** The text that goes with the code. */
	public String getMsg() {
		return msg;
	}
}
