/*
 * Builds PlannableUser records from an XML response, one per PlanUsersToSynchronize element, and
 * adds them to a list the caller supplies. startDocument clears the list and the text buffer.
 * Opening the record tag creates a new user. Each closing child element sets one property from the
 * buffered text, but elements with empty text are skipped entirely. Conversion errors are logged
 * and parsing continues, and the buffer is reset on every element boundary so each field reads
 * only its own text.
 */
package com.dornevan.components.taskmanagement.ws.adapters;

import android.util.Log;

import com.dornevan.components.taskmanagement.dos.PlannableUser;
import com.dornevan.components.taskmanagement.dos.SynchronizationAction;
import com.dornevan.xml.QuatenusDefaultHandler;
import com.dornevan.xml.QuatenusEncryptedResult;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PlannableUserWebAdapter extends QuatenusDefaultHandler {

    /**
     * User currently being filled. It is replaced on each opening PlanUsersToSynchronize.
     */
    protected PlannableUser plannableUser = null;
    /**
     * List owned by the caller and filled in place. It is accessed through the private getter.
     */
    protected ArrayList<PlannableUser> plannableUsers = null;

    public PlannableUserWebAdapter(ArrayList<PlannableUser> plannableUsers, QuatenusEncryptedResult result) {
        super(result);
        this.plannableUsers = plannableUsers;
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        this.valorActual = new StringBuilder();
        // Clearing here means a reused list contains only users from the document now being
        // parsed.
        this.getPlannableUsers().clear();
    }

    @Override
    public void endMyElement(String uri, String name, String qName) throws SAXException {
        try {
            if (name.equals(PlannableUserWebAdapterXMLTags.XML_TAG)) {
                // The user is added at its closing tag, once all its child fields have been
                // processed.
                this.getPlannableUsers().add(this.plannableUser);
            } else {
                // Empty text returns before any setter runs, so an element such as an empty Email
                // leaves the user's existing value untouched instead of failing a conversion. The
                // early return also skips the buffer reset below, which makes no difference
                // because the buffer is already empty.
                if (valorActual.toString().equals(PlannableUserWebAdapterXMLTags.EMPTY))
                    return;

                if (name.equals(PlannableUserWebAdapterXMLTags.USER_ID)) {
                    this.plannableUser.setUserId(this.getCurrentValueAsInt());
                } else if (name.equals(PlannableUserWebAdapterXMLTags.IS_LOCKED)) {
                    this.plannableUser.setLocked(this.getCurrentValueAsBoolean());
                } else if (name.equals(PlannableUserWebAdapterXMLTags.LOGIN)) {
                    this.plannableUser.setLogin(this.getCurrentValueAsString());
                } else if (name.equals(PlannableUserWebAdapterXMLTags.NAME)) {
                    this.plannableUser.setName(this.getCurrentValueAsString());
                } else if (name.equals(PlannableUserWebAdapterXMLTags.IS_PLANNABLE)) {
                    this.plannableUser.setPlannable(this.getCurrentValueAsBoolean());
                } else if (name.equals(PlannableUserWebAdapterXMLTags.IS_ENABLED)) {
                    this.plannableUser.setEnabled(this.getCurrentValueAsBoolean());
                } else if (name.equals(PlannableUserWebAdapterXMLTags.SYNCHRONIZATION_ACTION)) {
                    // The Action text is read as one character and mapped through
                    // SynchronizationAction.fromActionCode.
                    this.plannableUser.setSynchronizationAction(SynchronizationAction.fromActionCode(this.getCurrentValueAsChar()));
                } else if (name.equals(PlannableUserWebAdapterXMLTags.HAS_PHOTO)) {
                    this.plannableUser.setHasPhoto(this.getCurrentValueAsBoolean());
                } else if (name.equals(PlannableUserWebAdapterXMLTags.EMAIL)) {
                    this.plannableUser.setEmail(this.getCurrentValueAsString());
                } else if (name.equals(PlannableUserWebAdapterXMLTags.PHONE_NUMBER)) {
                    this.plannableUser.setPhoneNumber(this.getCurrentValueAsString());
                }
            }
        } catch (Exception ex) {
            // A conversion failure is logged at info level. Only the field being read is lost, and
            // the record is still added when its tag closes.
            Log.i("Quatenus Error", ex.toString());
        }
        // Resetting after each closing element keeps one field's text from leaking into the next.
        this.valorActual.delete(0, this.valorActual.length());
    }

    @Override
    public void startElement(String uri, String name, String qName, Attributes atts) throws SAXException {
        // An empty buffer at each opening tag ensures the value read at the matching close starts
        // with this element's text.
        this.valorActual.delete(0, this.valorActual.length());

        if (name.equals(PlannableUserWebAdapterXMLTags.XML_TAG)) {
            this.plannableUser = new PlannableUser();
        }
    }

    private ArrayList<PlannableUser> getPlannableUsers() {
        return plannableUsers;
    }

    private static class PlannableUserWebAdapterXMLTags {

        public static final String XML_TAG = "PlanUsersToSynchronize";
        public static final String USER_ID = "UserId";
        public static final String SYNCHRONIZATION_ACTION = "Action";
        public static final String NAME = "Name";
        public static final String LOGIN = "Login";
        public static final String IS_PLANNABLE = "IsPlannable";
        public static final String IS_LOCKED = "IsLocked";
        public static final String IS_ENABLED = "IsEnabled";
        public static final String HAS_PHOTO = "HasPhoto";
        /**
         * Compared against the whole buffered text to detect elements without content.
         * Whitespace-only text is not equal to it and is still processed.
         */
        public static final String EMPTY = "";
        public static final String EMAIL = "Email";
        public static final String PHONE_NUMBER = "PhoneNumber";
    }
}
