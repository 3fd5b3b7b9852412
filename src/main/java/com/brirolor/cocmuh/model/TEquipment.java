/*
 * Reads one door station's display name and talk account from a SOAP reply.
 */
package com.brirolor.cocmuh.model;

import org.ksoap2.serialization.SoapObject;

/**
 * A door station of the house's community: its name and its intercom (talk) account.
 */
public class TEquipment {

    private final String EQ_Name;
    /**
     * The talk account is the key that TCSessionManager's equipment map uses to look up this
     * station's name.
     */
    private final String EQ_TalkName;

    public TEquipment(SoapObject object) {
        EQ_Name = object.getPropertySafelyAsString("EQ_Name");
        EQ_TalkName = object.getPropertySafelyAsString("EQ_TalkName");
    }

    public String getEQ_Name() {
        return EQ_Name;
    }

    public String getEQ_TalkName() {
        return EQ_TalkName;
    }
}
