/*
 * Wraps two back-office calls; each builds an anonymous QuatenusWSGetLoader that supplies the
 * request URL and a SAX handler, and load fills a caller-made list and reports success.
 * getMessages turns each Message element into a QOSDMessageAsync and returns null on failure, so
 * callers can tell a failed call from an empty answer. setMessageOperation collects the Result
 * values of the answer and succeeds only when the load worked and the first one is true.
 */
package com.ralrivik.web;

import android.content.Context;

import com.dornevan.database.contract.QOSDMessageAsync;
import com.dornevan.database.contract.QOSDMessageOperationAsync;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.system.QuatenusSystem;
import com.dornevan.web.QuatenusWSUtils;
import com.dornevan.web.loaders.QuatenusWSGetLoader;
import com.dornevan.xml.QuatenusDefaultHandler;
import com.dornevan.xml.QuatenusEncryptedResult;
import com.dornevan.xml.QuatenusRowXmlHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The calls of the back-office messages: GetMessages (the user's messages sent since a time) and
 * SetMessageOperation (a read receipt or a deletion). Network calls run on the calling thread.
 */
public final class QOSDMessagesWebClient {

    /**
     * Paths appended to the base URL from ApplicationPreferences.getUrl.
     */
    private static final String SRV_GET_MESSAGES = "/Quatenus10/QDats/SrvMessagesGet.svc/GetMessages";
    private static final String SRV_SET_MESSAGE_OPERATION = "/Quatenus10/QDats/SrvMessagesSet.svc/SetMessageOperation";

    /**
     * Only static calls; never instantiated.
     */
    private QOSDMessagesWebClient() {
    }

    /**
     * The user's messages sent at or after lastRequestDateUtcEpoch (-1: all), or null when they
     * could not be read.
     */
    public static List<QOSDMessageAsync> getMessages(Context context, final long lastRequestDateUtcEpoch,
                                                     final boolean onlyUnread, QuatenusWSUtils.onWebServiceResult listener) {
        QuatenusWSGetLoader<QOSDMessageAsync> loader = new QuatenusWSGetLoader<QOSDMessageAsync>() {
            @Override
            protected String getUrl(Context context, ApplicationPreferences preferences) {
                // Locale.US keeps the numbers in ASCII digits whatever the device language; with
                // epoch -1 and onlyUnread false the query reads
                // lastRequestDateUtcEpoch=-1&onlyUnread=false&cultureInfo= followed by the
                // culture.
                return String.format(Locale.US, "%s%s?lastRequestDateUtcEpoch=%d&onlyUnread=%s&cultureInfo=%s",
                        preferences.getUrl(), SRV_GET_MESSAGES, lastRequestDateUtcEpoch,
                        onlyUnread ? "true" : "false", QuatenusSystem.getCultureInfo());
            }

            @Override
            protected QuatenusDefaultHandler getXMLParser() {
                // Each Message element becomes one row from newRow, added to the loader's
                // collection.
                return new QuatenusRowXmlHandler<QOSDMessageAsync>(collection, "Message", new QuatenusEncryptedResult()) {
                    @Override
                    protected QOSDMessageAsync newRow() {
                        return new QOSDMessageAsync();
                    }

                    @Override
                    protected void setField(QOSDMessageAsync row, String name) {
                        // Called per child element by name; names not listed here are ignored,
                        // leaving that field unset.
                        if (name.equals("MessageId")) {
                            row.setMessageId(getCurrentValueAsInt());
                        } else if (name.equals("SenderName")) {
                            // Text fields are trimmed of surrounding whitespace.
                            row.setSenderName(getCurrentValueAsString().trim());
                        } else if (name.equals("Subject")) {
                            row.setSubject(getCurrentValueAsString().trim());
                        } else if (name.equals("Body")) {
                            row.setBody(getCurrentValueAsString().trim());
                        } else if (name.equals("Priority")) {
                            row.setPriority(getCurrentValueAsString().trim());
                        } else if (name.equals("SentDateEpoch")) {
                            row.setSentDateEpoch(getCurrentValueAsLong());
                        } else if (name.equals("ReadDateEpoch")) {
                            // A missing or non-positive ReadDateEpoch leaves the message unread;
                            // otherwise the seconds become milliseconds (60 gives 60000) and are
                            // formatted in local time.
                            Long read = getCurrentValueAsLongOrNull();
                            if (read != null && read > 0) {
                                row.setReadDate(java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.SHORT,
                                        java.text.DateFormat.MEDIUM).format(read * 1000L));
                            }
                        }
                    }
                };
            }
        };
        List<QOSDMessageAsync> messages = new ArrayList<>();
        // A failed load returns null; CheckForNewMessages then reports zero and keeps its last
        // check time.
        if (!loader.load(context, ApplicationPreferences.getInstance(context), messages, listener)) {
            return null;
        }
        return messages;
    }

    /** Sends the operation; true when the server accepted it. */
    public static boolean setMessageOperation(Context context, final QOSDMessageOperationAsync operation) {
        QuatenusWSGetLoader<Boolean> loader = new QuatenusWSGetLoader<Boolean>() {
            @Override
            protected String getUrl(Context context, ApplicationPreferences preferences) {
                // A non-positive operation date is sent as -1, so 0 becomes operationDateEpoch=-1.
                return String.format(Locale.US, "%s%s?messageId=%d&operation=%s&operationDateEpoch=%d",
                        preferences.getUrl(), SRV_SET_MESSAGE_OPERATION, operation.getMessageId(),
                        operation.getOperation(),
                        operation.getOperationDateEpoch() > 0 ? operation.getOperationDateEpoch() : -1L);
            }

            @Override
            protected QuatenusDefaultHandler getXMLParser() {
                // Aliases the loader's collection so the handler below appends into it.
                final List<Boolean> results = collection;
                return new QuatenusDefaultHandler(new QuatenusEncryptedResult()) {
                    @Override
                    public void startElement(String uri, String localName, String qName, org.xml.sax.Attributes attributes) {
                        // Clears the text buffer at each element start so one element's value does
                        // not carry text from an earlier one.
                        valorActual.setLength(0);
                    }

                    @Override
                    public void endMyElement(String uri, String localName, String name) {
                        // Only elements whose local name is Result add a value.
                        if ("Result".equals(localName)) {
                            results.add(getCurrentValueAsBoolean());
                        }
                        valorActual.setLength(0);
                    }
                };
            }
        };
        List<Boolean> results = new ArrayList<>();
        // True only when the load succeeded, at least one Result arrived and the first is true;
        // later Result values are ignored.
        return loader.load(context, ApplicationPreferences.getInstance(context), results, null)
                && !results.isEmpty() && results.get(0);
    }
}
