// Part of a plain stand-in for the UCS SDK (not served by any registry here): the values the app uses.
package com.yzx.api;

/**
 * The kind of call to dial.
 */
public enum CallType {
	VIDEO
}
