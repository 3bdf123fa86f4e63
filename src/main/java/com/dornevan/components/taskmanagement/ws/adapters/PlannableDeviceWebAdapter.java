/*
 * Parses an XML response into PlannableDevice records, one per PlanDevicesToSynchronize element,
 * and collects them in a list the caller supplies. startDocument clears that list and creates a
 * new text buffer. startElement opens a new record whenever the record tag begins, and
 * endMyElement converts the buffered text of each closing child element into the matching
 * property. Text fields are stored as is, the device type and action are mapped to enums, and
 * flags are read as booleans. The record joins the list only when its own closing tag arrives.
 */
package com.dornevan.components.taskmanagement.ws.adapters;

import android.util.Log;

import com.dornevan.components.taskmanagement.dos.DeviceTrackedObjectType;
import com.dornevan.components.taskmanagement.dos.PlannableDevice;
import com.dornevan.components.taskmanagement.dos.SynchronizationAction;
import com.dornevan.xml.QuatenusDefaultHandler;
import com.dornevan.xml.QuatenusEncryptedResult;

import java.util.ArrayList;

import org.apache.commons.lang3.BooleanUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PlannableDeviceWebAdapter extends QuatenusDefaultHandler {

    /**
     * Current record. A new instance is made for each opening PlanDevicesToSynchronize, and later
     * field elements write into it.
     */
    protected PlannableDevice plannableDevice = null;
    /**
     * List owned by the caller and filled in place. It is reached through the private getter
     * below.
     */
    protected ArrayList<PlannableDevice> plannableDevices = null;

    public PlannableDeviceWebAdapter(ArrayList<PlannableDevice> devices, QuatenusEncryptedResult result) {
        super(result);
        this.plannableDevices = devices;
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        this.valorActual = new StringBuilder();
        // Clearing at document start makes a reused list hold only the devices of the current
        // response.
        this.getPlannableDevices().clear();
    }

    @Override
    public void endMyElement(String uri, String name, String qName) throws SAXException {
        try {
            if (name.equals(PlannableDeviceWebAdapterXMLTags.XML_TAG)) {
                // The record is added after its children have closed, so all fields parsed inside
                // it are already set.
                this.getPlannableDevices().add(this.plannableDevice);
            } else if (name.equals(PlannableDeviceWebAdapterXMLTags.CODE)) {
                this.plannableDevice.setCode(this.getCurrentValueAsString());
            } else if (name.equals(PlannableDeviceWebAdapterXMLTags.DESCRIPTION)) {
                this.plannableDevice.setDescription(this.getCurrentValueAsString());
            } else if (name.equals(PlannableDeviceWebAdapterXMLTags.DEVICE_ID)) {
                this.plannableDevice.setDeviceId(this.getCurrentValueAsInt());
            } else if (name.equals(PlannableDeviceWebAdapterXMLTags.DEVICE_TRACKED_OBJECT_TYPE)) {
                // The text is handed to DeviceTrackedObjectType.from, so whatever that method
                // returns for unknown text is what gets stored.
                this.plannableDevice.setDeviceTrackedObjectType(DeviceTrackedObjectType.from(this.getCurrentValueAsString()));
            } else if (name.equals(PlannableDeviceWebAdapterXMLTags.IS_DEVICE_ENABLED)) {
                // BooleanUtils.toBoolean returns true only for "true", "yes", "on", "y" or "t" in
                // any letter case. Any other text, and null, gives false.
                this.plannableDevice.setDeviceEnabled(BooleanUtils.toBoolean(this.getCurrentValueAsString()));
            } else if (name.equals(PlannableDeviceWebAdapterXMLTags.IS_ENABLED)) {
                this.plannableDevice.setEnabled(BooleanUtils.toBoolean(this.getCurrentValueAsString()));
            } else if (name.equals(PlannableDeviceWebAdapterXMLTags.IS_PLANNABLE)) {
                this.plannableDevice.setPlannable(BooleanUtils.toBoolean(this.getCurrentValueAsString()));
            } else if (name.equals(PlannableDeviceWebAdapterXMLTags.SYNCHRONIZATION_ACTION)) {
                // The Action value is read as a single character and mapped through
                // SynchronizationAction.fromActionCode.
                this.plannableDevice.setSynchronizationAction(SynchronizationAction.fromActionCode(this.getCurrentValueAsChar()));
            } else if (name.equals(PlannableDeviceWebAdapterXMLTags.HAS_PHOTO)) {
                // HasPhoto goes through the base handler's boolean reader instead of BooleanUtils,
                // so the spellings it accepts can differ from those of the Is* flags.
                this.plannableDevice.setHasPhoto(this.getCurrentValueAsBoolean());
            }
        } catch (Exception ex) {
            // A failed conversion is logged at info level and skips only this field. The rest of
            // the record still parses.
            Log.i("Quatenus Error", ex.toString());
        }
        // The buffer is emptied after each closing element, including after a logged error, so
        // text does not carry into the next element.
        this.valorActual.delete(0, this.valorActual.length());
    }

    @Override
    public void startElement(String uri, String name, String qName, Attributes atts) throws SAXException {
        // Starting each element with an empty buffer keeps earlier text out of this element's
        // value.
        this.valorActual.delete(0, this.valorActual.length());

        if (name.equals(PlannableDeviceWebAdapterXMLTags.XML_TAG)) {
            this.plannableDevice = new PlannableDevice();
        }
    }

    private ArrayList<PlannableDevice> getPlannableDevices() {
        return plannableDevices;
    }

    /**
     * Local element names matched exactly. Any element not named here is read and then discarded.
     */
    private static class PlannableDeviceWebAdapterXMLTags {

        public static final String XML_TAG = "PlanDevicesToSynchronize";
        public static final String SYNCHRONIZATION_ACTION = "Action";
        public static final String HAS_PHOTO = "HasPhoto";
        public static final String CODE = "Code";
        public static final String DESCRIPTION = "Description";
        public static final String DEVICE_ID = "DeviceId";
        public static final String DEVICE_TRACKED_OBJECT_TYPE = "DeviceTrackedObjectType";
        public static final String IS_PLANNABLE = "IsPlannable";
        public static final String IS_DEVICE_ENABLED = "IsDeviceEnabled";
        public static final String IS_ENABLED = "IsEnabled";
    }
}
