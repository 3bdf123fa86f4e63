package com.dornevan.xml;

import java.math.BigDecimal;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base of the SAX handlers that turn web service replies into objects.
 * <p>
 * The text of the element being read is gathered in {@link #valorActual}; subclasses clear it in
 * startElement and read it in {@link #endMyElement} through the getCurrentValueAs... helpers,
 * which convert the gathered text. Numbers are written by the server in the invariant form
 * ("38.7"), booleans as "true"/"false".
 */
public abstract class QuatenusDefaultHandler extends DefaultHandler {

    /**
     * Text of the element being read.
     */
    protected StringBuilder valorActual = new StringBuilder();

    private final QuatenusEncryptedResult encryptedResult;

    /**
     * @param encryptedResult describes the reply this handler parses; may be null
     */
    public QuatenusDefaultHandler(QuatenusEncryptedResult encryptedResult) {
        this.encryptedResult = encryptedResult;
    }

    public QuatenusEncryptedResult getEncryptedResult() {
        return encryptedResult;
    }

    /**
     * Total number of rows of the whole (paged) result as reported by the reply, or null when the
     * reply does not give it. Handlers that read a total return it.
     */
    public Integer getTotalRows() {
        return null;
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        valorActual = new StringBuilder();
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        valorActual.append(ch, start, length);
    }

    @Override
    public final void endElement(String uri, String localName, String qName) throws SAXException {
        endMyElement(uri, localName, qName);
    }

    /**
     * Called at each closing tag with the element's namespace, local name and qualified name;
     * {@link #valorActual} holds the element's text.
     */
    public abstract void endMyElement(String uri, String localName, String name) throws SAXException;

    // ------------------------------------------------------------------ conversions

    /** The text as it was read, untrimmed. */
    protected String getCurrentValueAsString() {
        return valorActual.toString();
    }

    private String trimmed() {
        return valorActual.toString().trim();
    }

    /** @throws NumberFormatException when the text is not an integer */
    protected int getCurrentValueAsInt() {
        return Integer.parseInt(trimmed());
    }

    /** Null for an empty element (a nil value), otherwise as {@link #getCurrentValueAsInt()}. */
    protected Integer getCurrentValueAsIntOrNull() {
        String text = trimmed();
        return text.isEmpty() ? null : Integer.valueOf(text);
    }

    /** @throws NumberFormatException when the text is not an integer */
    protected long getCurrentValueAsLong() {
        return Long.parseLong(trimmed());
    }

    protected Long getCurrentValueAsLongOrNull() {
        String text = trimmed();
        return text.isEmpty() ? null : Long.valueOf(text);
    }

    /** @throws NumberFormatException when the text is not an integer in the short range */
    protected short getCurrentValueAsShort() {
        return Short.parseShort(trimmed());
    }

    protected Double getCurrentValueAsDoubleOrNull() {
        String text = trimmed();
        return text.isEmpty() ? null : Double.valueOf(text);
    }

    /**
     * Any decimal or integer value, e.g. "38.7", "-9.1", "1718000000" or "1.5E3".
     *
     * @throws NumberFormatException when the text is not a number
     */
    protected Number getCurrentValueAsNumber() {
        return new BigDecimal(trimmed());
    }

    /**
     * The first character of the text, e.g. the one-letter codes of statuses and actions.
     *
     * @throws IllegalStateException when the element is empty
     */
    protected char getCurrentValueAsChar() {
        String text = trimmed();
        if (text.isEmpty()) {
            throw new IllegalStateException("Empty value where a character was expected");
        }
        return text.charAt(0);
    }

    protected Character getCurrentValueAsCharOrNull() {
        String text = trimmed();
        return text.isEmpty() ? null : Character.valueOf(text.charAt(0));
    }

    /** True for "true" (any case) and "1"; false for anything else, including empty text. */
    protected boolean getCurrentValueAsBoolean() {
        String text = trimmed();
        return text.equalsIgnoreCase("true") || text.equals("1");
    }

    protected Boolean getCurrentValueAsBooleanOrNull() {
        String text = trimmed();
        return text.isEmpty() ? null : Boolean.valueOf(getCurrentValueAsBoolean());
    }
}
