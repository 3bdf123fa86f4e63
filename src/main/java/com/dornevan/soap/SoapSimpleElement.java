package com.dornevan.soap;

/**
 * A leaf element holding one text value.
 * <p>
 * A non-null value is written escaped: {@code <a:Description>text</a:Description>}. A null value
 * is written as an empty element; when a value namespace prefix is given (the prefix declared
 * for http://www.w3.org/2001/XMLSchema-instance, e.g. "i") it is marked nil:
 * {@code <a:DeviceId i:nil="true"/>}, otherwise it is just {@code <userName/>}.
 */
public class SoapSimpleElement extends SoapElement {

    private final String value;
    private final String valueNamespace;

    /**
     * @param name           tag name
     * @param namespace      prefix of the tag name; null or "" for none
     * @param value          text value; null sends no value (nil, see class comment)
     * @param valueNamespace prefix of the XML Schema instance namespace, used for the nil marker;
     *                       null or "" when that namespace is not in scope
     */
    public SoapSimpleElement(String name, String namespace, String value, String valueNamespace) {
        super(name, namespace);
        this.value = value;
        this.valueNamespace = valueNamespace;
    }

    @Override
    void writeTo(StringBuilder out) {
        String qualifiedName = getQualifiedName();
        out.append('<').append(qualifiedName);
        if (value == null) {
            if (valueNamespace != null && !valueNamespace.isEmpty()) {
                out.append(' ').append(valueNamespace).append(":nil=\"true\"");
            }
            out.append("/>");
            return;
        }
        out.append('>');
        appendEscaped(out, value, false);
        out.append("</").append(qualifiedName).append('>');
    }
}
