package com.dornevan.soap;

/**
 * Common base of the elements a SoapComplexElement can hold. Each element writes itself as
 * compact XML (no indentation or line breaks), so stored envelopes can be searched and replaced
 * as literal text.
 */
public abstract class SoapElement {

    protected final String name;
    /**
     * Prefix of the element name. Null or empty writes the name unprefixed.
     */
    protected final String namespace;

    protected SoapElement(String name, String namespace) {
        this.name = name;
        this.namespace = namespace;
    }

    /**
     * Appends this element, and everything under it, to out.
     */
    abstract void writeTo(StringBuilder out);

    /**
     * The qualified tag name: "prefix:name", or just "name" without a prefix.
     */
    protected String getQualifiedName() {
        if (namespace == null || namespace.isEmpty()) {
            return name;
        }
        return namespace + ":" + name;
    }

    /**
     * Appends text escaped for XML character data, or for a double-quoted attribute value when
     * attribute is true. Characters that XML 1.0 does not allow at all (most C0 controls, lone
     * surrogates, U+FFFE and U+FFFF) are dropped. A carriage return is written as a character
     * reference so a parser does not normalize it away.
     */
    static void appendEscaped(StringBuilder out, String text, boolean attribute) {
        final int length = text.length();
        for (int i = 0; i < length; i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    out.append("&amp;");
                    break;
                case '<':
                    out.append("&lt;");
                    break;
                case '>':
                    out.append("&gt;");
                    break;
                case '"':
                    out.append(attribute ? "&quot;" : "\"");
                    break;
                case '\r':
                    out.append("&#xD;");
                    break;
                case '\n':
                    out.append(attribute ? "&#xA;" : "\n");
                    break;
                case '\t':
                    out.append(attribute ? "&#x9;" : "\t");
                    break;
                default:
                    if (Character.isHighSurrogate(c)) {
                        // Only a complete surrogate pair is a valid character.
                        if (i + 1 < length && Character.isLowSurrogate(text.charAt(i + 1))) {
                            out.append(c).append(text.charAt(i + 1));
                            i++;
                        }
                    } else if (Character.isLowSurrogate(c)) {
                        // Lone low surrogate: not representable, dropped.
                    } else if (c < 0x20 || c == '\uFFFE' || c == '\uFFFF') {
                        // Not allowed in XML 1.0, dropped.
                    } else {
                        out.append(c);
                    }
                    break;
            }
        }
    }
}
