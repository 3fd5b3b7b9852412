/*
 * Reads one community notice from a SOAP reply. The same class serves both the notice list and a
 * single notice's details.
 */
package com.brirolor.cocmuh.model;

import org.ksoap2.serialization.SoapObject;

/**
 * A community notice; the list carries no content, the details carry the HTML content.
 */
public class Notice {

    private final String CA_AutoID;
    private final String CA_Title;
    private final String CA_AddTime;
    private final String CA_Content;

    public Notice(SoapObject object) {
        CA_AutoID = object.getPropertySafelyAsString("CA_AutoID");
        CA_Title = object.getPropertySafelyAsString("CA_Title");
        CA_AddTime = object.getPropertySafelyAsString("CA_AddTime");
        // The list reply has no CA_Content; it reads as an empty string instead of throwing, so
        // list items parse with this same constructor.
        CA_Content = object.getPropertySafelyAsString("CA_Content");
    }

    public String getCA_AutoID() {
        return CA_AutoID;
    }

    public String getCA_Title() {
        return CA_Title;
    }

    public String getCA_AddTime() {
        return CA_AddTime;
    }

    public String getCA_Content() {
        return CA_Content;
    }
}
