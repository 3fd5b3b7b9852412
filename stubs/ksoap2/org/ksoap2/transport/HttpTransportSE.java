/*
 * Stand-in for the ksoap2 SOAP client (not served by any registry here), a small one written from
 * its callers: POSTs a SOAP 1.1 request with java.net.HttpURLConnection and reads the reply with
 * javax.xml DOM into SoapObjects.
 */
package org.ksoap2.transport;

import org.ksoap2.HeaderProperty;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * SOAP 1.1 over HTTP.
 */
public class HttpTransportSE {

    private static final String ENV_NS = "http://schemas.xmlsoap.org/soap/envelope/";

    private final String url;
    private final int timeout;

    /**
     * When set, {@link #requestDump} and {@link #responseDump} keep the raw XML of the last call.
     */
    public boolean debug;
    public String requestDump;
    public String responseDump;

    /**
     * @param timeout connect and read timeout in milliseconds
     */
    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    /**
     * Sends envelope.bodyOut and sets envelope.bodyIn to the reply's body element.
     *
     * @param headers extra HTTP headers, may be null
     * @throws IOException on a connection error or a non-2xx reply ("HTTP code")
     * @throws XmlPullParserException when the reply is not a SOAP envelope
     */
    public void call(String soapAction, SoapSerializationEnvelope envelope, List<HeaderProperty> headers)
            throws IOException, XmlPullParserException {
        String request = createRequest(envelope);
        byte[] body = request.getBytes(StandardCharsets.UTF_8);
        requestDump = debug ? request : null;
        responseDump = null;

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        byte[] reply;
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setUseCaches(false);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            if (headers != null) {
                for (HeaderProperty header : headers) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                throw new IOException("HTTP " + code);
            }
            reply = readAll(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
        if (debug) {
            responseDump = new String(reply, StandardCharsets.UTF_8);
        }
        envelope.bodyIn = parseResponse(reply);
    }

    /**
     * The SOAP 1.1 request: the body's SoapObject as the method element, each property as a child
     * element holding String.valueOf(value), XML-escaped.
     */
    private String createRequest(SoapSerializationEnvelope envelope) {
        if (!(envelope.bodyOut instanceof SoapObject)) {
            throw new IllegalArgumentException("bodyOut must be a SoapObject: " + envelope.bodyOut);
        }
        SoapObject method = (SoapObject) envelope.bodyOut;
        String tag = envelope.dotNet ? method.getName() : "n0:" + method.getName();
        // envelope.version is never read, so the request is always SOAP 1.1, whereas ksoap2 writes
        // the envelope for the version it is given.
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<soap:Envelope xmlns:soap=\"").append(ENV_NS).append("\"><soap:Body>");
        sb.append('<').append(tag);
        if (method.getNamespace() != null) {
            sb.append(envelope.dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escape(method.getNamespace())).append('"');
        }
        sb.append('>');
        for (int i = 0; i < method.getPropertyCount(); i++) {
            String name = method.getPropertyName(i);
            // A nested SoapObject value is written as its toString() text here, while ksoap2
            // writes it out as child elements.
            sb.append('<').append(name).append('>')
                    .append(escape(String.valueOf(method.getProperty(i))))
                    .append("</").append(name).append('>');
        }
        sb.append("</").append(tag).append("></soap:Body></soap:Envelope>");
        return sb.toString();
    }

    /**
     * Reads the reply's envelope; returns its body element as a SoapObject.
     */
    private static SoapObject parseResponse(byte[] reply) throws IOException, XmlPullParserException {
        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            // Errors come back as exceptions only, without printing to stderr.
            builder.setErrorHandler(new DefaultHandler());
            document = builder.parse(new ByteArrayInputStream(reply));
        } catch (SAXException | ParserConfigurationException e) {
            throw new XmlPullParserException("Bad SOAP reply: " + e.getMessage(), null, e);
        }
        Element root = document.getDocumentElement();
        if (!ENV_NS.equals(root.getNamespaceURI()) || !"Envelope".equals(root.getLocalName())) {
            throw new XmlPullParserException("Not a SOAP 1.1 envelope: " + root.getNodeName());
        }
        Element body = null;
        for (Element e = firstChildElement(root); e != null; e = nextElement(e)) {
            if (ENV_NS.equals(e.getNamespaceURI()) && "Body".equals(e.getLocalName())) {
                body = e;
                break;
            }
        }
        if (body == null) {
            throw new XmlPullParserException("SOAP envelope without Body");
        }
        Element response = firstChildElement(body);
        if (response == null) {
            throw new XmlPullParserException("Empty SOAP Body");
        }
        return readObject(response);
    }

    /**
     * An element as a SoapObject: each child element, in order, by local name; a child with child
     * elements as a SoapObject, one without as the String of its text.
     */
    private static SoapObject readObject(Element element) {
        SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
        for (Element child = firstChildElement(element); child != null; child = nextElement(child)) {
            if (firstChildElement(child) != null) {
                object.addProperty(child.getLocalName(), readObject(child));
            } else {
                // Leaf text becomes a plain String in this stub, whereas ksoap2 gives a
                // SoapPrimitive for an untyped leaf element.
                object.addProperty(child.getLocalName(), child.getTextContent());
            }
        }
        return object;
    }

    private static Element firstChildElement(Node node) {
        Node child = node.getFirstChild();
        while (child != null && child.getNodeType() != Node.ELEMENT_NODE) {
            child = child.getNextSibling();
        }
        return (Element) child;
    }

    private static Element nextElement(Node node) {
        Node next = node.getNextSibling();
        while (next != null && next.getNodeType() != Node.ELEMENT_NODE) {
            next = next.getNextSibling();
        }
        return (Element) next;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
