package com.dornevan.xml;

import android.util.Log;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Base of the handlers whose reply is a list of rows of one element name (or a single result whose
 * root element is that name): each row element starts a new object, the elements inside it set
 * its fields by local name, and the closing row element adds it to the list. Wrappers around the
 * rows (and a TotalRows count) are ignored. Rows are appended, never cleared, so one list can
 * collect several pages.
 */
public abstract class QuatenusRowXmlHandler<T> extends QuatenusDefaultHandler {

    private static final String TAG = "QuatenusRowXmlHandler";

    private final List<T> rows;
    private final String rowElement;
    private T current;

    /**
     * @param rows       receives the parsed rows
     * @param rowElement local name of the element that holds one row
     */
    protected QuatenusRowXmlHandler(List<T> rows, String rowElement, QuatenusEncryptedResult result) {
        super(result);
        this.rows = rows;
        this.rowElement = rowElement;
    }

    /** A new, empty row object. */
    protected abstract T newRow();

    /**
     * Sets the field named name of row from the element's text (read with the getCurrentValueAs
     * helpers). Unknown names are ignored.
     */
    protected abstract void setField(T row, String name);

    /** Whether a completed row goes into the list; by default every row does. */
    protected boolean acceptRow(T row) {
        return true;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        valorActual.setLength(0);
        if (rowElement.equals(localName(localName, qName))) {
            current = newRow();
        }
    }

    @Override
    public void endMyElement(String uri, String localName, String qName) throws SAXException {
        String name = localName(localName, qName);
        if (current != null) {
            if (rowElement.equals(name)) {
                if (acceptRow(current)) {
                    rows.add(current);
                }
                current = null;
            } else {
                try {
                    setField(current, name);
                } catch (RuntimeException e) {
                    // A value that does not convert loses only that field.
                    Log.i(TAG, "Field " + name + " not read: " + e);
                }
            }
        }
        valorActual.setLength(0);
    }

    /** The local name, also when the parser was not namespace aware. */
    private static String localName(String localName, String qName) {
        if (localName != null && localName.length() > 0) {
            return localName;
        }
        int colon = qName == null ? -1 : qName.indexOf(':');
        return colon >= 0 ? qName.substring(colon + 1) : qName;
    }
}
