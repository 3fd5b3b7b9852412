/*
 * Stand-in for the ksoap2 SOAP client (not served by any registry here), a small one written from
 * its callers: the outgoing and incoming bodies of a call.
 */
package org.ksoap2.serialization;

/**
 * The bodies of one SOAP call: {@link #bodyOut} is written by the transport, {@link #bodyIn} is
 * the reply's body element read back as a SoapObject.
 */
public class SoapSerializationEnvelope {

    /**
     * The SOAP version (see org.ksoap2.SoapEnvelope).
     */
    public final int version;

    /**
     * .NET style: the method's children are written in its namespace (a default xmlns); otherwise
     * the method element is prefixed and its children carry no namespace.
     */
    public boolean dotNet;

    /**
     * The request body (a SoapObject: the method and its parameters).
     */
    public Object bodyOut;

    /**
     * The reply's body element (e.g. {@code <MethodResponse>}), set by the transport.
     */
    public Object bodyIn;

    public SoapSerializationEnvelope(int version) {
        this.version = version;
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /**
     * The first child of the reply's body element (the {@code <Method>Result}), or null.
     */
    public Object getResponse() {
        // Only the first child comes back here; ksoap2 returns a Vector of all the children when
        // there are several.
        if (bodyIn instanceof SoapObject) {
            SoapObject body = (SoapObject) bodyIn;
            if (body.getPropertyCount() > 0) {
                return body.getProperty(0);
            }
        }
        return null;
    }
}
