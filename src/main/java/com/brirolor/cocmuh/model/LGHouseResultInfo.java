/*
 * Turns a login reply into a Session, so the parsed result can be stored directly as the current
 * session.
 */
package com.brirolor.cocmuh.model;

import com.brirolor.cocmuh.server.Session;

import org.ksoap2.serialization.SoapObject;

/**
 * The house returned by a login (the reply's tag), with its current sign.
 */
public class LGHouseResultInfo extends Session {

    public LGHouseResultInfo(SoapObject object) {
        // The properties are passed in the order of Session's constructor: sign, house id,
        // nickname, name, address.
        super(object.getPropertySafelyAsString("Cur_Sign"),
                object.getPropertySafelyAsString("H_AutoID"),
                object.getPropertySafelyAsString("H_NikeName"),
                object.getPropertySafelyAsString("H_Name"),
                object.getPropertySafelyAsString("H_Address"));
    }
}
