/*
 * Reads one community's id, name and parent area id from a SOAP reply object.
 */
package com.brirolor.cocmuh.model;

import org.ksoap2.serialization.SoapObject;

/**
 * A housing community and the area it belongs to.
 */
public class CommunityInfo {

    private final String CO_AutoID;
    private final String CO_Name;
    /**
     * Holds the same value as the owning AreaInfo's id, so matching the two is a plain string
     * comparison.
     */
    private final String AR_AutoID;

    public CommunityInfo(SoapObject object) {
        CO_AutoID = object.getPropertySafelyAsString("CO_AutoID");
        CO_Name = object.getPropertySafelyAsString("CO_Name");
        AR_AutoID = object.getPropertySafelyAsString("AR_AutoID");
    }

    public String getCO_AutoID() {
        return CO_AutoID;
    }

    public String getCO_Name() {
        return CO_Name;
    }

    public String getAR_AutoID() {
        return AR_AutoID;
    }
}
