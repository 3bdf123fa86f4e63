package com.dornevan.xml;

/**
 * What a web service reply handed to an XML handler was made of. The replies of the server are
 * plain XML, so the text is parsed as it arrives and nothing is deciphered; the loader records
 * here the reply text that the handler parsed, so that a caller can report or log it.
 */
public class QuatenusEncryptedResult {

    private String xml;

    public QuatenusEncryptedResult() {
    }

    /** The reply text given to the handler, or null before a reply was parsed. */
    public String getXml() {
        return xml;
    }

    public void setXml(String xml) {
        this.xml = xml;
    }
}
