/*
 * Turns the SOAP reply of the second password change step into a status, a message and a token. A
 * SAX handler run by QuatenusWSUtils.parseXML fills a fresh result as each element closes. A SOAP
 * fault's faultstring goes to the same message field as a normal Message element, so callers read
 * the reason from one place.
 */
package com.dornevan.web.retrofit.xml.dal;

import com.dornevan.web.QuatenusWSUtils;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reply of the second password change step: on success the new token, otherwise the reason.
 */
public class PerformPasswordChangeResult {

    private boolean status;
    private String message;
    private String token;

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getToken() {
        return token;
    }

    /**
     * Reads the reply envelope.
     */
    public static PerformPasswordChangeResult parse(String xml) throws Exception {
        final PerformPasswordChangeResult result = new PerformPasswordChangeResult();
        QuatenusWSUtils.parseXML(xml, new DefaultHandler() {
            private final StringBuilder text = new StringBuilder();

            @Override
            public void startElement(String uri, String localName, String qName, Attributes attributes) {
                // Clears the buffer so text seen before this element, such as whitespace between
                // tags, does not prefix its value.
                text.setLength(0);
            }

            @Override
            public void characters(char[] ch, int start, int length) {
                text.append(ch, start, length);
            }

            @Override
            public void endElement(String uri, String localName, String qName) {
                String value = text.toString().trim();
                switch (localName) {
                    case "Status":
                        // Boolean.parseBoolean gives true only for "true" in any letter case; an
                        // empty or other value gives false.
                        result.status = Boolean.parseBoolean(value);
                        break;
                    case "Message":
                    case "faultstring":
                        result.message = value;
                        break;
                    case "Token":
                        result.token = value;
                        break;
                }
                // Reset after every end tag so a parent's closing tag does not take its children's
                // text as its own value.
                text.setLength(0);
            }
        });
        return result;
    }
}
