/*
 * Stand-in for the ksoap2 SOAP client (not served by any registry here), a small one written from
 * its callers: the SOAP version constant.
 */
package org.ksoap2;

/**
 * SOAP versions.
 */
public class SoapEnvelope {

    /**
     * SOAP 1.1, the only version the stand-in writes.
     */
    public static final int VER11 = 110;
}
