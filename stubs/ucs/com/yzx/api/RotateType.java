// Part of a plain stand-in for the UCS SDK (not served by any registry here): the values the app uses.
package com.yzx.api;

/**
 * How the camera picture is rotated.
 */
public enum RotateType {
	DEFAULT
}
