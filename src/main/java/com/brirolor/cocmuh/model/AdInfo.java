package com.brirolor.cocmuh.model;

import org.ksoap2.serialization.SoapObject;

/**
 * An ad: the image URL and the link opened on a click (may be empty).
 */
public class AdInfo {

    private final String AD_AutoID;
    private final String ADpath;
    private final String ADRLink;

    public AdInfo(SoapObject object) {
        AD_AutoID = object.getPropertySafelyAsString("AD_AutoID");
        ADpath = object.getPropertySafelyAsString("ADpath");
        ADRLink = object.getPropertySafelyAsString("ADRLink");
    }

    public String getAD_AutoID() {
        return AD_AutoID;
    }

    public String getADpath() {
        return ADpath;
    }

    public String getADRLink() {
        return ADRLink;
    }
}
