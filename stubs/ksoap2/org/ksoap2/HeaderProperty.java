/*
 * Stand-in for the ksoap2 SOAP client (not served by any registry here), a small one written from
 * its callers: an HTTP header sent with a call.
 */
package org.ksoap2;

/**
 * An HTTP request header (name and value).
 */
public class HeaderProperty {

    private final String key;
    private final String value;

    public HeaderProperty(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
