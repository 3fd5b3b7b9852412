/*
 * Reads a room's name from a SOAP reply; the name is the only field kept.
 */
package com.brirolor.cocmuh.model;

import org.ksoap2.serialization.SoapObject;

/**
 * A room of a building or unit.
 */
public class RoomInfo {

    private final String R_Name;

    public RoomInfo(SoapObject object) {
        R_Name = object.getPropertySafelyAsString("R_Name");
    }

    public String getR_Name() {
        return R_Name;
    }
}
