// Local replacement of the app's web server, for development and tests: writing XML replies (with
// escaping) and reading XML requests (SOAP envelopes) by local element name.
package stubserver;

import java.io.ByteArrayInputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class Xml {
    private final StringBuilder out = new StringBuilder(1024);
    private final Deque<String> open = new ArrayDeque<>();

    /** Opens an element; attrs are name/value pairs written as attributes. */
    public Xml open(String name, String... attrs) {
        out.append('<').append(name);
        for (int i = 0; i + 1 < attrs.length; i += 2) out.append(' ').append(attrs[i]).append("=\"").append(esc(attrs[i + 1])).append('"');
        out.append('>');
        open.push(name);
        return this;
    }

    /** Closes the innermost open element. */
    public Xml close() {
        out.append("</").append(open.pop()).append('>');
        return this;
    }

    /** A leaf element; null is written as an empty element. */
    public Xml el(String name, Object value) {
        if (value == null || String.valueOf(value).isEmpty()) return raw("<" + name + "/>");
        out.append('<').append(name).append('>').append(esc(String.valueOf(value))).append("</").append(name).append('>');
        return this;
    }

    /** A leaf element holding a one-character code, or empty. */
    public Xml code(String name, String value) {
        return el(name, value == null || value.isEmpty() ? null : value.substring(0, 1));
    }

    /** A leaf element holding an epoch, empty when the date is unset (-1). */
    public Xml date(String name, long epoch) {
        return el(name, epoch < 0 ? null : epoch);
    }

    public Xml raw(String xml) {
        out.append(xml);
        return this;
    }

    @Override
    public String toString() {
        while (!open.isEmpty()) close();
        return out.toString();
    }

    public static String esc(String s) {
        StringBuilder b = new StringBuilder(s.length() + 8);
        for (char c : s.toCharArray()) {
            switch (c) {
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '&': b.append("&amp;"); break;
                case '"': b.append("&quot;"); break;
                case '\'': b.append("&apos;"); break;
                default:
                    if (c < 0x20 && c != '\n' && c != '\r' && c != '\t') continue;
                    b.append(c);
            }
        }
        return b.toString();
    }

    // ------------------------------------------------------------------ reading

    public static Element parse(byte[] xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newDefaultInstance();
        f.setNamespaceAware(true);
        f.setExpandEntityReferences(false);
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement();
    }

    /** The local name of an element, whatever its prefix. */
    public static String name(Element e) {
        return e.getLocalName() != null ? e.getLocalName() : e.getTagName();
    }

    /** The direct child elements with that local name (any name when null). */
    public static List<Element> children(Element parent, String localName) {
        List<Element> list = new ArrayList<>();
        if (parent == null) return list;
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && (localName == null || name((Element) n).equals(localName))) list.add((Element) n);
        return list;
    }

    public static Element child(Element parent, String localName) {
        List<Element> list = children(parent, localName);
        return list.isEmpty() ? null : list.get(0);
    }

    /** The text of a direct child; null when it is absent or nil. */
    public static String text(Element parent, String localName) {
        Element e = child(parent, localName);
        if (e == null || "true".equals(e.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "nil"))) return null;
        return e.getTextContent();
    }

    public static String text(Element parent, String localName, String dflt) {
        String t = text(parent, localName);
        return t == null ? dflt : t.trim();
    }

    public static long num(Element parent, String localName, long dflt) {
        String t = text(parent, localName);
        try {
            return t == null || t.isBlank() ? dflt : Math.round(Double.parseDouble(t.trim()));
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    /** A one-character code sent either as the character or as its int value (79 for 'O'); null when absent. */
    public static String code(Element parent, String localName) {
        String t = text(parent, localName);
        if (t == null || t.isBlank()) return null;
        t = t.trim();
        return t.matches("\\d+") ? String.valueOf((char) Integer.parseInt(t)) : t.substring(0, 1);
    }
}
