/*
 * Turns an XML response into TaskDigitalObject records, one per DigitalObjectsToSynchronize
 * element, and fills a list the caller supplies. startDocument clears the list and the text
 * buffer, and opening the record tag creates a new object. Each closing child element with
 * non-empty text is trimmed and parsed into its property, and the record is appended at its own
 * closing tag. Unlike the other handlers here, this class parses with Integer.parseInt and
 * Long.parseLong directly and catches nothing, so a malformed number ends the parse with an
 * exception.
 */
package com.dornevan.components.taskmanagement.ws.adapters;

import com.dornevan.components.taskmanagement.dos.TaskDigitalObject;
import com.dornevan.xml.QuatenusDefaultHandler;
import com.dornevan.xml.QuatenusEncryptedResult;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TaskDigitalObjectAdapter extends QuatenusDefaultHandler {

    /**
     * Caller-supplied list, filled in place and cleared at the start of each document.
     */
    private ArrayList<TaskDigitalObject> collection;
    /**
     * Object currently being filled. It is replaced each time a DigitalObjectsToSynchronize
     * element opens.
     */
    private TaskDigitalObject digitalObject;

    public TaskDigitalObjectAdapter(ArrayList<TaskDigitalObject> collection, QuatenusEncryptedResult result) {
        super(result);
        this.collection = collection;
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        this.valorActual = new StringBuilder();
        // Empties the list so results from an earlier parse with the same list do not remain.
        this.collection.clear();
    }

    @Override
    public void endMyElement(String uri, String name, String qName) throws SAXException {
        if (name.equals(TaskDigitalObjectXMLTags.XML_TAG)) {
            // Added at its closing tag, after all its child fields have been set.
            this.collection.add(this.digitalObject);
        } else if (valorActual.length() > 0) {
            if (name.equals(TaskDigitalObjectXMLTags.COMPANY_ID)) {
                // Trimming lets padded text such as " 42 " parse as 42. Non-numeric text throws
                // NumberFormatException out of this method, because nothing here catches it.
                this.digitalObject.setCompanyId(Integer.parseInt(valorActual.toString().trim()));
            } else if (name.equals(TaskDigitalObjectXMLTags.DIGITAL_OBJECT_ID)) {
                this.digitalObject.setDigitalObjectId(Integer.parseInt(valorActual.toString().trim()));
            } else if (name.equals(TaskDigitalObjectXMLTags.DIGITAL_OBJECT_TYPE)) {
                this.digitalObject.setDigitalObjectType(valorActual.toString().trim());
            } else if (name.equals(TaskDigitalObjectXMLTags.LAST_CHANGE_USER)) {
                this.digitalObject.setLastChangeUser(valorActual.toString().trim());
            } else if (name.equals(TaskDigitalObjectXMLTags.LAST_UPDATED_DATE_EPOCH)) {
                // Parsed as long, so epoch values beyond int range, such as 3000000000, are kept
                // whole.
                this.digitalObject.setLastUpdatedDateAsEpoch(Long.parseLong(valorActual.toString().trim()));
            } else if (name.equals(TaskDigitalObjectXMLTags.LINK_EXTERNAL_ENTITY_ID)) {
                this.digitalObject.setLinkExternalEntityId(Integer.parseInt(valorActual.toString().trim()));
            } else if (name.equals(TaskDigitalObjectXMLTags.MIME_TYPE)) {
                this.digitalObject.setMimeType(valorActual.toString().trim());
            } else if (name.equals(TaskDigitalObjectXMLTags.NAME)) {
                this.digitalObject.setName(valorActual.toString().trim());
            } else if (name.equals(TaskDigitalObjectXMLTags.NOTES)) {
                this.digitalObject.setNotes(valorActual.toString().trim());
            } else if (name.equals(TaskDigitalObjectXMLTags.SIZE)) {
                // Size is parsed as int, so values above 2147483647 throw NumberFormatException.
                this.digitalObject.setSize(Integer.parseInt(valorActual.toString().trim()));
            } else if (name.equals(TaskDigitalObjectXMLTags.SOURCE)) {
                this.digitalObject.setSource(valorActual.toString().trim());
            }
        }
        // Resetting after every closing element means the next element's text starts empty.
        this.valorActual.delete(0, this.valorActual.length());
    }

    @Override
    public void startElement(String uri, String name, String qName, Attributes atts) throws SAXException {
        // Clearing on open discards text buffered before this element, such as whitespace between
        // tags.
        this.valorActual.delete(0, this.valorActual.length());

        if (name.equals(TaskDigitalObjectXMLTags.XML_TAG)) {
            this.digitalObject = new TaskDigitalObject();
        }
    }

    /**
     * Public, so other code can refer to these element names. Matching is exact and
     * case-sensitive.
     */
    public static class TaskDigitalObjectXMLTags {

        public static final String XML_TAG = "DigitalObjectsToSynchronize";
        public static final String COMPANY_ID = "CompanyId";
        public static final String DIGITAL_OBJECT_ID = "DigitalObjectId";
        public static final String DIGITAL_OBJECT_TYPE = "DigitalObjectType";
        public static final String LAST_CHANGE_USER = "LastChangeUser";
        public static final String LAST_UPDATED_DATE_EPOCH = "LastUpdatedDateAsEpoch";
        public static final String LINK_EXTERNAL_ENTITY_ID = "LinkExternalEntityId";
        public static final String MIME_TYPE = "MimeType";
        public static final String NOTES = "Notes";
        public static final String SIZE = "Size";
        public static final String SOURCE = "Source";
        public static final String NAME = "Name";
    }
}
