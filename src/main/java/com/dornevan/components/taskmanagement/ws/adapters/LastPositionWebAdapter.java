/*
 * Parses an XML response into LastPosition records, one per LocationUser element, and appends them
 * to a list the caller supplies. startDocument empties that list and starts a fresh text buffer.
 * Each opening LocationUser creates a new record, and each closing field element writes the
 * buffered text into the current record through the base handler's typed readers. The closing
 * LocationUser adds the finished record to the list. The buffer is cleared when every element
 * opens and closes, so each field sees only its own text.
 */
package com.dornevan.components.taskmanagement.ws.adapters;

import android.util.Log;

import com.dornevan.components.taskmanagement.dos.LastPosition;
import com.dornevan.xml.QuatenusDefaultHandler;
import com.dornevan.xml.QuatenusEncryptedResult;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LastPositionWebAdapter extends QuatenusDefaultHandler {

    /**
     * Record being filled. It is replaced on each opening LocationUser, so field values always
     * land in the most recently opened record.
     */
    protected LastPosition lastPosition = null;
    /**
     * Owned by the caller and filled in place, so results are read from the same list object that
     * was passed to the constructor.
     */
    protected ArrayList<LastPosition> lastPositions = null;

    public LastPositionWebAdapter(ArrayList<LastPosition> lastPositions, QuatenusEncryptedResult result) {
        super(result);
        this.lastPositions = lastPositions;
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        this.valorActual = new StringBuilder();
        // Emptying the list here means a list reused for a second parse holds only that parse's
        // records.
        this.lastPositions.clear();
    }

    @Override
    public void endMyElement(String uri, String name, String qName) throws SAXException {
        try {
            // The record is added at its closing tag, after all of its child fields have been set,
            // so it carries every value seen inside it.
            if (name.equals(LastPositionWebAdapterXMLTags.XML_TAG)) {
                this.lastPositions.add(this.lastPosition);
            } else if (name.equals(LastPositionWebAdapterXMLTags.USER_ID)) {
                this.lastPosition.setUserId(this.getCurrentValueAsInt());
            } else if (name.equals(LastPositionWebAdapterXMLTags.DEVICE_ID)) {
                this.lastPosition.setDeviceId(this.getCurrentValueAsInt());
            } else if (name.equals(LastPositionWebAdapterXMLTags.DEVICE_CODE)) {
                this.lastPosition.setLastDeviceCode(this.getCurrentValueAsString());
            } else if (name.equals(LastPositionWebAdapterXMLTags.LATITUDE)) {
                // The number is narrowed to float, so a value such as 38.7223451 is kept only to
                // float precision.
                this.lastPosition.setLastLatitude(this.getCurrentValueAsNumber().floatValue());
            } else if (name.equals(LastPositionWebAdapterXMLTags.LONGITUDE)) {
                this.lastPosition.setLastLongitude(this.getCurrentValueAsNumber().floatValue());
            } else if (name.equals(LastPositionWebAdapterXMLTags.LOCATIONDATEEPOCH)) {
                // Taking longValue keeps values beyond int range, such as 3000000000, which an int
                // reader could not hold.
                this.lastPosition.setLastDateEpoch(this.getCurrentValueAsNumber().longValue());
            } else if (name.equals(LastPositionWebAdapterXMLTags.GEOOBJECT_ID)) {
                this.lastPosition.setLastGeoObjectId(this.getCurrentValueAsInt());
            } else if (name.equals(LastPositionWebAdapterXMLTags.GEOAREA_ID)) {
                this.lastPosition.setLastGeoAreaId(this.getCurrentValueAsInt());
            } else if (name.equals(LastPositionWebAdapterXMLTags.EVENT_ID)) {
                this.lastPosition.setLastEventId(this.getCurrentValueAsInt());
            } else if (name.equals(LastPositionWebAdapterXMLTags.STREET_ADDRESS)) {
                this.lastPosition.setLastAddress(this.getCurrentValueAsString());
            }
        } catch (Exception ex) {
            // A failed conversion, such as non-numeric DeviceId text, is logged at debug level.
            // Only that field is skipped and parsing continues.
            Log.d("Quatenus Error", ex.toString());
        }
        // The buffer is cleared after every closing element, even one that failed, so leftover
        // text cannot prefix the next element's value.
        this.valorActual.delete(0, this.valorActual.length());
    }

    @Override
    public void startElement(String uri, String name, String qName, Attributes atts) throws SAXException {
        // Clearing on open drops any text buffered before this element, such as whitespace between
        // tags, so the field's value starts clean.
        this.valorActual.delete(0, this.valorActual.length());

        if (name.equals(LastPositionWebAdapterXMLTags.XML_TAG)) {
            this.lastPosition = new LastPosition();
        }
    }

    /**
     * Names compared with the SAX local name. Matching is exact and case-sensitive, so an element
     * spelled differently is ignored.
     */
    private static class LastPositionWebAdapterXMLTags {

        public static final String XML_TAG = "LocationUser";
        public static final String USER_ID = "UserId";
        public static final String DEVICE_CODE = "LocationDeviceCode";
        public static final String LATITUDE = "Latitude";
        public static final String LONGITUDE = "Longitude";
        public static final String DEVICE_ID = "DeviceId";
        public static final String LOCATIONDATEEPOCH = "LocationDateEpoch";
        public static final String GEOOBJECT_ID = "GeoObjectId";
        public static final String GEOAREA_ID = "GetAreaId";
        public static final String EVENT_ID = "EventId";
        public static final String STREET_ADDRESS = "StreetAddress";
    }
}
