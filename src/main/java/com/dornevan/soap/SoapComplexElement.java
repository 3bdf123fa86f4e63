package com.dornevan.soap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An element that holds other elements, written in the order they were added. Namespaces added
 * with addNamespace are declared on this element's start tag and are in scope for all its
 * children.
 */
public class SoapComplexElement extends SoapElement {

    /**
     * prefix -> namespace URI, in declaration order. The empty prefix is the default namespace.
     */
    private final Map<String, String> namespaces = new LinkedHashMap<>();
    private final List<SoapElement> elements = new ArrayList<>();

    /**
     * @param name      tag name
     * @param namespace prefix of the tag name; null or "" for none
     */
    public SoapComplexElement(String name, String namespace) {
        super(name, namespace);
    }

    /**
     * Declares a namespace on this element: {@code xmlns:prefix="uri"}, or {@code xmlns="uri"}
     * when prefix is null or empty. Declaring the same prefix again replaces its URI.
     */
    public void addNamespace(String uri, String prefix) {
        namespaces.put(prefix == null ? "" : prefix, uri == null ? "" : uri);
    }

    /**
     * Appends a child element. Null is ignored.
     */
    public void addSoapElement(SoapElement element) {
        if (element != null) {
            elements.add(element);
        }
    }

    @Override
    void writeTo(StringBuilder out) {
        String qualifiedName = getQualifiedName();
        out.append('<').append(qualifiedName);
        for (Map.Entry<String, String> ns : namespaces.entrySet()) {
            out.append(" xmlns");
            if (!ns.getKey().isEmpty()) {
                out.append(':').append(ns.getKey());
            }
            out.append("=\"");
            appendEscaped(out, ns.getValue(), true);
            out.append('"');
        }
        out.append('>');
        for (SoapElement element : elements) {
            element.writeTo(out);
        }
        out.append("</").append(qualifiedName).append('>');
    }
}
