/*
 * Holds one ad read from a SOAP reply.
 */
package com.brirolor.cocmuh.model;

import org.ksoap2.serialization.SoapObject;

/**
 * An ad: the image URL and the link opened on a click (may be empty).
 */
public class AdInfo {

    private final String ADpath;
    private final String ADRLink;

    public AdInfo(SoapObject object) {
        // A missing property reads as an empty string rather than throwing, so an ad without a
        // link still parses.
        ADpath = object.getPropertySafelyAsString("ADpath");
        ADRLink = object.getPropertySafelyAsString("ADRLink");
    }

    public String getADpath() {
        return ADpath;
    }

    public String getADRLink() {
        return ADRLink;
    }
}
