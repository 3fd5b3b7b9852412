/*
 * Parses the JSON once at construction; the getters only return the stored values.
 */
package com.brirolor.cocmuh.update;

import org.json.JSONObject;

/**
 * The update host's update.json: app name, package name, version code and the file to download.
 */
public class UpdateInfo {

	private final String appName;
	private final String appPackageName;
	private final int appVerCode;
	private final String appFileName;

	public UpdateInfo(JSONObject json) {
		// optString gives an empty string and optInt gives 0 for a missing key, so a file without
		// appVerCode yields version 0 instead of an exception.
		appName = json.optString("appName");
		appPackageName = json.optString("appPackageName");
		appVerCode = json.optInt("appVerCode");
		appFileName = json.optString("appFileName");
	}

	public String getAppname() {
		return appName;
	}

	public String getAppPackageName() {
		return appPackageName;
	}

	public int getAppVerCode() {
		return appVerCode;
	}

	public String getAppFileName() {
		return appFileName;
	}
}
