/*
 * Parses the success flag and message that plain SOAP replies share.
 */
package com.brirolor.cocmuh.model;

import org.ksoap2.serialization.SoapObject;

/**
 * The plain reply of a SOAP method: whether it succeeded and the server's message.
 */
public class ResponseResult {

    private final boolean isOk;
    private final String message;

    public ResponseResult(SoapObject object) {
        // Boolean.parseBoolean is true only for "true" in any letter case, so a missing flag or
        // "1" counts as failure.
        isOk = Boolean.parseBoolean(object.getPropertySafelyAsString("isOk"));
        message = object.getPropertySafelyAsString("message");
    }

    public boolean isOk() {
        return isOk;
    }

    public String getMessage() {
        return message;
    }
}
