/*
 * One shared instance holds login state for the whole process. StartActivity sets the session
 * after login and clear drops it on logout. Background checks such as MainSetupOpreationProcess
 * read the session and push ids from another thread.
 */
package com.brirolor.cocmuh.server;

import java.util.Map;

/**
 * Process-wide holder of the logged-in session, the push ids of this device and the door
 * stations' names by talk account. Read from TCMHService's thread too, so the fields are volatile.
 */
public class TCSessionManager {

	/**
	 * Built eagerly when the class loads, so get() needs no locking and always returns the same
	 * object.
	 */
	private static final TCSessionManager INSTANCE = new TCSessionManager();

	private volatile Session mSession;
	private volatile String mBDName;
	private volatile String mBDCode;
	/**
	 * Volatile covers replacing the map reference, not changes made inside a map after it was set.
	 */
	private volatile Map<String, String> mEquipmentMaps;

	private TCSessionManager() {
	}

	public static TCSessionManager get() {
		return INSTANCE;
	}

	public Session getSession() {
		return mSession;
	}

	/** Keeps the session of a successful login. */
	public void setSession(Session session) {
		mSession = session;
	}

	public boolean isLogin() {
		return mSession != null;
	}

	/**
	 * Forgets the session and the door stations on logout. The push ids belong to the device, not
	 * to the house, so they are kept and bound again after the next login.
	 */
	public void clear() {
		mSession = null;
		mEquipmentMaps = null;
	}

	/** Keeps the push service ids (user id and channel id) of this device. */
	public void setBDMessage(String bdname, String bdcode) {
		mBDName = bdname;
		mBDCode = bdcode;
	}

	public String getBDName() {
		return mBDName;
	}

	public String getBDCode() {
		return mBDCode;
	}

	/** Door station names keyed by their talk account. */
	public void setEquipmentMaps(Map<String, String> equipmentMaps) {
		mEquipmentMaps = equipmentMaps;
	}

	public Map<String, String> getEquipmentMaps() {
		return mEquipmentMaps;
	}
}
