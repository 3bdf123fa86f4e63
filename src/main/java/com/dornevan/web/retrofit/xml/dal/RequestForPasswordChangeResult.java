/*
 * Turns the SOAP reply of the first password change step into the delivery method, the address the
 * code went to, the public key of the request, its expiry and any message. A SAX handler run by
 * QuatenusWSUtils.parseXML fills a fresh result as each element closes. Method starts as "None",
 * so a reply without a Method element, such as a SOAP fault, reads as refused, with the
 * faultstring in message.
 */
package com.dornevan.web.retrofit.xml.dal;

import com.dornevan.web.QuatenusWSUtils;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reply of the first password change step. Method is Email, SMS or None (refused, Message says
 * why).
 */
public class RequestForPasswordChangeResult {

    private String method = "None";
    private String communicationAddress;
    private String publicKey;
    /**
     * Null when ValidTo is missing, empty or in none of the formats parseDate accepts.
     */
    private Date validTo;
    private String message;

    public String getMethod() {
        return method;
    }

    public String getCommunicationAddress() {
        return communicationAddress;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public Date getValidTo() {
        return validTo;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Reads the reply envelope.
     */
    public static RequestForPasswordChangeResult parse(String xml) throws Exception {
        final RequestForPasswordChangeResult result = new RequestForPasswordChangeResult();
        QuatenusWSUtils.parseXML(xml, new DefaultHandler() {
            private final StringBuilder text = new StringBuilder();

            @Override
            public void startElement(String uri, String localName, String qName, Attributes attributes) {
                // Clears the buffer so text seen before this element does not prefix its value.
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
                    case "Method":
                        result.method = value;
                        break;
                    case "CommunicationAddress":
                        result.communicationAddress = value;
                        break;
                    case "PublicKey":
                        result.publicKey = value;
                        break;
                    case "ValidTo":
                        // An unreadable date leaves validTo null rather than failing the whole
                        // parse.
                        result.validTo = parseDate(value);
                        break;
                    case "Message":
                    case "faultstring":
                        result.message = value;
                        break;
                }
                // Reset after every end tag so an enclosing element's end tag does not pick up its
                // children's text.
                text.setLength(0);
            }
        });
        return result;
    }

    /**
     * ISO-8601 in UTC, for example 2024-06-10T10:15:00Z; null when unreadable.
     */
    private static Date parseDate(String value) {
        // Tried in order. A value with fractional seconds, such as 2024-06-10T10:15:00.123Z, fails
        // the first pattern at the '.' and is read by the second. A value without the Z, such as
        // 2024-06-10T10:15:00, is read by the third, still as UTC.
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss"};
        for (String pattern : patterns) {
            // Locale.US keeps parsing independent of the device's language. A new formatter is
            // made per pattern and call, so no SimpleDateFormat, which is not thread-safe, is
            // shared between threads.
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                return format.parse(value);
            } catch (ParseException ignored) {
            }
        }
        return null;
    }
}
