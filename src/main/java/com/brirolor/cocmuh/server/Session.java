/*
 * Holds the login values of one house; all of them except the nickname are fixed at construction.
 */
package com.brirolor.cocmuh.server;

/**
 * The logged-in house and its current sign (Cur_Sign), sent with every request that needs one.
 */
public class Session {

	/**
	 * Cur_Sign is final, so a new sign needs a new Session.
	 */
	private final String Cur_Sign;
	private final String H_AutoID;
	/**
	 * The only mutable field. It is volatile so that a nickname set on the main thread is seen by
	 * any other thread that reads it.
	 */
	private volatile String H_NikeName;
	private final String H_Name;
	private final String H_Address;

	public Session(String Cur_Sign, String H_AutoID, String H_NikeName, String H_Name,
				   String H_Address) {
		this.Cur_Sign = Cur_Sign;
		this.H_AutoID = H_AutoID;
		this.H_NikeName = H_NikeName;
		this.H_Name = H_Name;
		this.H_Address = H_Address;
	}

	public String getCur_Sign() {
		return Cur_Sign;
	}

	public String getH_AutoID() {
		return H_AutoID;
	}

	public String getH_NikeName() {
		return H_NikeName;
	}

	/** Keeps the nickname that the server has accepted. */
	public void setH_NikeName(String H_NikeName) {
		this.H_NikeName = H_NikeName;
	}

	public String getH_Name() {
		return H_Name;
	}

	public String getH_Address() {
		return H_Address;
	}
}
