/*
 * Reads one building or unit of a community, with its id and name, from a SOAP reply.
 */
package com.brirolor.cocmuh.model;

import org.ksoap2.serialization.SoapObject;

/**
 * A building or a unit of a community.
 */
public class RoomInCommunity {

    /**
     * Neither field is ever null: a missing property reads as an empty string.
     */
    private final String RBC_AutoID;
    private final String RBC_Name;

    public RoomInCommunity(SoapObject object) {
        RBC_AutoID = object.getPropertySafelyAsString("RBC_AutoID");
        RBC_Name = object.getPropertySafelyAsString("RBC_Name");
    }

    public String getRBC_AutoID() {
        return RBC_AutoID;
    }

    public String getRBC_Name() {
        return RBC_Name;
    }
}
