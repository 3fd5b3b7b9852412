// Part of a plain stand-in for the UCS SDK (not served by any registry here): the values the app uses.
package com.yzx.api;

/**
 * Which camera view a camera call acts on.
 */
public enum UCSCameraType {
	LOCALCAMERA, REMOTECAMERA, ALL
}
