/*
 * Stand-in for the ksoap2 SOAP client (not served by any registry here), a small one written from
 * its callers: an element with named properties, in order.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * A SOAP element: its namespace, its name and its child properties in document order. A property
 * value is a String (a leaf element) or a SoapObject (an element with child elements).
 */
public class SoapObject {

    private final String namespace;
    private final String name;
    private final List<String> propertyNames = new ArrayList<String>();
    private final List<Object> propertyValues = new ArrayList<Object>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    /**
     * Appends a property; returns this.
     */
    public SoapObject addProperty(String name, Object value) {
        propertyNames.add(name);
        propertyValues.add(value);
        return this;
    }

    /**
     * The value of the first property with this name, or null when there is none.
     */
    public Object getProperty(String name) {
        // A missing name gives null in this stub, unlike ksoap2, whose getProperty(String) throws
        // a RuntimeException.
        int index = propertyNames.indexOf(name);
        return index < 0 ? null : propertyValues.get(index);
    }

    /**
     * The value of the property at this index.
     */
    public Object getProperty(int index) {
        return propertyValues.get(index);
    }

    /**
     * The name of the property at this index (the transport writes it as the element name).
     */
    public String getPropertyName(int index) {
        return propertyNames.get(index);
    }

    public int getPropertyCount() {
        return propertyValues.size();
    }

    public boolean hasProperty(String name) {
        return propertyNames.contains(name);
    }

    /**
     * The property as a String: "" when it is missing or null.
     */
    public String getPropertySafelyAsString(String name) {
        Object value = getProperty(name);
        return value == null ? "" : value.toString();
    }

    /**
     * Readable form, e.g. {@code ToLoginResult{isOk=true; message=OK; }}.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(String.valueOf(name)).append('{');
        for (int i = 0; i < propertyValues.size(); i++) {
            sb.append(propertyNames.get(i)).append('=').append(propertyValues.get(i)).append("; ");
        }
        return sb.append('}').toString();
    }
}
