package com.dornevan.soap;

/**
 * Wraps an operation element in a SOAP 1.1 envelope:
 * <pre>
 * &lt;?xml version="1.0" encoding="utf-8"?&gt;&lt;s:Envelope xmlns:s="http://schemas.xmlsoap.org/soap/envelope/"&gt;&lt;s:Body&gt;
 *   ...operation element...
 * &lt;/s:Body&gt;&lt;/s:Envelope&gt;
 * </pre>
 * written on a single line. The operation element carries whatever namespaces its builder
 * declared; an unprefixed element with no default namespace declared is in no namespace.
 */
public class SoapBuilder {

    private static final String SOAP_ENVELOPE_NAMESPACE = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String SOAP_ENVELOPE_PREFIX = "s";

    private static final String XML_DECLARATION = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";

    public SoapBuilder() {
    }

    /**
     * Returns the envelope text with body as the only child of the SOAP Body.
     */
    public String buildSoap(SoapComplexElement body) {
        StringBuilder out = new StringBuilder(2048);
        out.append(XML_DECLARATION);
        out.append('<').append(SOAP_ENVELOPE_PREFIX).append(":Envelope xmlns:").append(SOAP_ENVELOPE_PREFIX).append("=\"");
        SoapElement.appendEscaped(out, SOAP_ENVELOPE_NAMESPACE, true);
        out.append("\">");
        out.append('<').append(SOAP_ENVELOPE_PREFIX).append(":Body>");
        if (body != null) {
            body.writeTo(out);
        }
        out.append("</").append(SOAP_ENVELOPE_PREFIX).append(":Body>");
        out.append("</").append(SOAP_ENVELOPE_PREFIX).append(":Envelope>");
        return out.toString();
    }
}
