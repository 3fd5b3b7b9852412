/*
 * Reads one area's id and name from a SOAP reply object and keeps both as strings.
 */
package com.brirolor.cocmuh.model;

import org.ksoap2.serialization.SoapObject;

/**
 * An area (region) that holds communities.
 */
public class AreaInfo {

    /**
     * CommunityInfo carries this id in its own AR_AutoID, which ties communities to areas.
     */
    private final String AR_AutoID;
    private final String AR_Name;

    public AreaInfo(SoapObject object) {
        AR_AutoID = object.getPropertySafelyAsString("AR_AutoID");
        AR_Name = object.getPropertySafelyAsString("AR_Name");
    }

    public String getAR_AutoID() {
        return AR_AutoID;
    }

    public String getAR_Name() {
        return AR_Name;
    }
}
