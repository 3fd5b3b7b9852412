/*
 * Sends a SOAP 1.1 call through ksoap2, built from the request's namespace, method name,
 * parameters and headers. It posts to the request URL with a 10 second timeout. The envelope's
 * response object is wrapped in a NetworkResponse. A null response is raised as a SolleyException,
 * so callers never get an empty result.
 */
package com.brirolor.cocassistlib.solly.util;

import com.brirolor.cocassistlib.solly.Network;
import com.brirolor.cocassistlib.solly.NetworkResponse;
import com.brirolor.cocassistlib.solly.Request;
import com.brirolor.cocassistlib.solly.SolleyException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 通用Soap请求操作类
 */
public class SoapNetwork implements Network {

    /**
     * Milliseconds, passed to HttpTransportSE.
     */
    private static int HTTP_TIMEOUT = 10 * 1000;

    @Override
    public NetworkResponse performRequest(Request<?> request) throws IOException, SolleyException, XmlPullParserException {
        // Create SoapObject object
        SoapObject requestSoap = new SoapObject(request.getNameSpace(), request.getMethodName());

        addDebug("request-url", request.getOriginUrl());
        addDebug("request-namespace", request.getNameSpace());
        addDebug("request-methodname", request.getMethodName());

        // add body
        try {
            // A SolleyException from getParams fails the request, so no call goes out with
            // missing properties.
            if (request.getParams() != null) {
                // Each entry becomes a SOAP property, added in the map's iteration order.
                for (Map.Entry<String, Object> entry : request.getParams().entrySet()) {
                    requestSoap.addProperty(entry.getKey(), entry.getValue());

                    addDebug("request-params:", entry.getKey() + " : " + entry.getValue());
                }
            }
        } catch (SolleyException e) {
            e.printStackTrace();
            // Rethrown after printing, so the caller still sees the failure.
            throw e;
        }

        // 声明SOAP的 Request
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        // true by default from Request, for servers that expect .NET-style SOAP encoding.
        envelope.dotNet = request.getIsDotNet();
        envelope.bodyOut = requestSoap;
        envelope.setOutputSoapObject(requestSoap);

        // 添加请求Url
        HttpTransportSE se = new HttpTransportSE(request.getOriginUrl(), HTTP_TIMEOUT);
        // Ties transport debugging to the request's debug flag.
        se.debug = request.getIsDebug();

        List<HeaderProperty> hps = parseHeaders(request);
        // The action is namespace + "/" + method name; e.g. "ns" and "Login" give "ns/Login".
        se.call(request.getNameSpace() + "/" + request.getMethodName(), envelope, hps);

        // Throws from the envelope if the server answered with a SOAP fault.
        Object response = envelope.getResponse();
        if (response == null) {
            throw new SolleyException(SolleyException.ErrorEnum.ERROR_NULL, "Response bodyIn is null");
        }

        addDebug("response-data ", response.toString());
        return new NetworkResponse(response);
    }

    /**
     * Converts each header entry to a HeaderProperty, so {A=1, B=2} gives two properties; a null
     * or empty map gives null, so no extra headers are sent.
     */
    private List<HeaderProperty> parseHeaders(Request<?> request) throws SolleyException {
        Map<String, String> headers = request.getHeaders();
        if ((headers != null) && (!headers.isEmpty())) {
            List<HeaderProperty> result = new ArrayList<>(headers.size());
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                result.add(new HeaderProperty(entry.getKey(), entry.getValue()));
            }
            return result;
        }
        return null;
    }

    /**
     * Log打印
     */
    public void addDebug(String tip, String log) {
        SolleyLog.d(getClass().getSimpleName(), tip, log);
    }
}
