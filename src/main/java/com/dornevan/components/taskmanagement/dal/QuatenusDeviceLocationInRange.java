/*
 * Holds one flat record of a device, its last reported location and its user's state, as plain
 * fields with a getter and setter for each. Values go in either through the full constructor or
 * through the no-arg constructor followed by setters. Nothing is computed, checked or kept
 * consistent between fields. Dates and formatted values stay as strings, so callers parse or
 * display them as given. A raw number and its formatted string twin, such as speed and
 * formatedSpeed, are set independently and can disagree.
 */
package com.dornevan.components.taskmanagement.dal;

public class QuatenusDeviceLocationInRange {
    private String deviceCode;

    private String deviceCommunicationNumber;

    private String deviceDescription;

    private int deviceId;

    private String deviceTrackedObjectType;

    /**
     * Stored as a float, unlike the formatted strings; no unit is set or checked here, so whoever
     * supplies the value defines it.
     */
    private float distance;

    /**
     * Kept as text rather than a number, so it cannot be compared or summed without parsing.
     */
    private String eta;

    private String eventDescription;

    private int eventTypeId;

    /**
     * Text form stored next to navDistance; setting one never updates the other.
     */
    private String formatedNavDistance;

    private String formatedSpeed;

    private float heading;

    /**
     * Date kept as an unparsed string; sorting these strings orders them by characters, which
     * matches time order only for fixed-width, year-first formats.
     */
    private String lastLocationDate;

    private String lastLocationFormattedAddress;

    private float lastLocationHeading;

    /**
     * Declared long, unlike the int deviceId, eventTypeId and userId, so its values may exceed the
     * int range.
     */
    private long lastLocationId;

    private boolean lastLocationIgnitionOn;

    /**
     * A float keeps about seven significant digits, so a coordinate near 180 is held only to
     * roughly 0.00001.
     */
    private float lastLocationLatitude;

    private float lastLocationLongitude;

    /**
     * A second coordinate pair beside lastLocationLatitude and lastLocationLongitude; the two
     * pairs are stored independently and nothing here relates them.
     */
    private float latitude;

    private float longitude;

    private float navDistance;

    private int rawEventNumber;

    /**
     * One string, not a list; any separator inside it is left to whoever fills it and reads it.
     */
    private String skills;

    private float speed;

    private String userEmail;

    private int userId;

    private String userMacroDescription;

    private String userName;

    private String userStateActionDescription;

    /**
     * Another unparsed date string, separate from lastLocationDate.
     */
    private String userStateDate;

    private String userStateDescription;

    /**
     * Colour kept as text and not parsed to an int, so its format is whatever the supplier sends.
     */
    private String userStateMacroColor;

    private String userStateTooltip;

    /**
     * Leaves every String null, every number 0 and lastLocationIgnitionOn false until setters run,
     * so readers must expect those defaults.
     */
    public QuatenusDeviceLocationInRange() {
    }

    /**
     * Assigns each parameter to the field of the same name, in declaration order. Neighbouring
     * parameters often share a type, such as the five floats from lastLocationLatitude through
     * navDistance. Swapped arguments therefore compile without error; passing longitude before
     * latitude silently stores the two crossed.
     */
    public QuatenusDeviceLocationInRange(String deviceCode,
                                         String deviceCommunicationNumber, String deviceDescription,
                                         int deviceId, String deviceTrackedObjectType, float distance, String eta,
                                         String eventDescription, int eventTypeId, String formatedNavDistance,
                                         String formatedSpeed, float heading, String lastLocationDate,
                                         String lastLocationFormattedAddress, float lastLocationHeading,
                                         long lastLocationId, boolean lastLocationIgnitionOn,
                                         float lastLocationLatitude, float lastLocationLongitude, float latitude,
                                         float longitude, float navDistance, int rawEventNumber, String skills,
                                         float speed, String userEmail, int userId, String userMacroDescription,
                                         String userName, String userStateActionDescription, String userStateDate,
                                         String userStateDescription, String userStateMacroColor,
                                         String userStateTooltip) {
        this.deviceCode = deviceCode;
        this.deviceCommunicationNumber = deviceCommunicationNumber;
        this.deviceDescription = deviceDescription;
        this.deviceId = deviceId;
        this.deviceTrackedObjectType = deviceTrackedObjectType;
        this.distance = distance;
        this.eta = eta;
        this.eventDescription = eventDescription;
        this.eventTypeId = eventTypeId;
        this.formatedNavDistance = formatedNavDistance;
        this.formatedSpeed = formatedSpeed;
        this.heading = heading;
        this.lastLocationDate = lastLocationDate;
        this.lastLocationFormattedAddress = lastLocationFormattedAddress;
        this.lastLocationHeading = lastLocationHeading;
        this.lastLocationId = lastLocationId;
        this.lastLocationIgnitionOn = lastLocationIgnitionOn;
        this.lastLocationLatitude = lastLocationLatitude;
        this.lastLocationLongitude = lastLocationLongitude;
        this.latitude = latitude;
        this.longitude = longitude;
        this.navDistance = navDistance;
        this.rawEventNumber = rawEventNumber;
        this.skills = skills;
        this.speed = speed;
        this.userEmail = userEmail;
        this.userId = userId;
        this.userMacroDescription = userMacroDescription;
        this.userName = userName;
        this.userStateActionDescription = userStateActionDescription;
        this.userStateDate = userStateDate;
        this.userStateDescription = userStateDescription;
        this.userStateMacroColor = userStateMacroColor;
        this.userStateTooltip = userStateTooltip;
    }

    /**
     * The accessors below return and replace fields directly with no checks, so a setter stores
     * null, NaN or negative values unchanged.
     */
    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public String getDeviceCommunicationNumber() {
        return deviceCommunicationNumber;
    }

    public void setDeviceCommunicationNumber(String deviceCommunicationNumber) {
        this.deviceCommunicationNumber = deviceCommunicationNumber;
    }

    public String getDeviceDescription() {
        return deviceDescription;
    }

    public void setDeviceDescription(String deviceDescription) {
        this.deviceDescription = deviceDescription;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceTrackedObjectType() {
        return deviceTrackedObjectType;
    }

    public void setDeviceTrackedObjectType(String deviceTrackedObjectType) {
        this.deviceTrackedObjectType = deviceTrackedObjectType;
    }

    /**
     * Returned as stored; float distances above 16,777,216 can no longer hold every whole number.
     */
    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public String getEta() {
        return eta;
    }

    public void setEta(String eta) {
        this.eta = eta;
    }

    public String getEventDescription() {
        return eventDescription;
    }

    public void setEventDescription(String eventDescription) {
        this.eventDescription = eventDescription;
    }

    public int getEventTypeId() {
        return eventTypeId;
    }

    public void setEventTypeId(int eventTypeId) {
        this.eventTypeId = eventTypeId;
    }

    /**
     * Returns the stored text even after setNavDistance has changed the number.
     */
    public String getFormatedNavDistance() {
        return formatedNavDistance;
    }

    public void setFormatedNavDistance(String formatedNavDistance) {
        this.formatedNavDistance = formatedNavDistance;
    }

    public String getFormatedSpeed() {
        return formatedSpeed;
    }

    public void setFormatedSpeed(String formatedSpeed) {
        this.formatedSpeed = formatedSpeed;
    }

    public float getHeading() {
        return heading;
    }

    public void setHeading(float heading) {
        this.heading = heading;
    }

    public String getLastLocationDate() {
        return lastLocationDate;
    }

    public void setLastLocationDate(String lastLocationDate) {
        this.lastLocationDate = lastLocationDate;
    }

    public String getLastLocationFormattedAddress() {
        return lastLocationFormattedAddress;
    }

    /**
     * Replaces only the address text; the latitude and longitude fields keep their old values.
     */
    public void setLastLocationFormattedAddress(
            String lastLocationFormattedAddress) {
        this.lastLocationFormattedAddress = lastLocationFormattedAddress;
    }

    public float getLastLocationHeading() {
        return lastLocationHeading;
    }

    public void setLastLocationHeading(float lastLocationHeading) {
        this.lastLocationHeading = lastLocationHeading;
    }

    public long getLastLocationId() {
        return lastLocationId;
    }

    public void setLastLocationId(long lastLocationId) {
        this.lastLocationId = lastLocationId;
    }

    /**
     * This boolean getter uses the is prefix, so bean-style mappers see the property as
     * lastLocationIgnitionOn.
     */
    public boolean isLastLocationIgnitionOn() {
        return lastLocationIgnitionOn;
    }

    public void setLastLocationIgnitionOn(boolean lastLocationIgnitionOn) {
        this.lastLocationIgnitionOn = lastLocationIgnitionOn;
    }

    public float getLastLocationLatitude() {
        return lastLocationLatitude;
    }

    public void setLastLocationLatitude(float lastLocationLatitude) {
        this.lastLocationLatitude = lastLocationLatitude;
    }

    public float getLastLocationLongitude() {
        return lastLocationLongitude;
    }

    public void setLastLocationLongitude(float lastLocationLongitude) {
        this.lastLocationLongitude = lastLocationLongitude;
    }

    public float getLatitude() {
        return latitude;
    }

    /**
     * No range check is made, so a value such as 200 is stored as given.
     */
    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    /**
     * Independent of distance; the two floats are set separately and may differ.
     */
    public float getNavDistance() {
        return navDistance;
    }

    public void setNavDistance(float navDistance) {
        this.navDistance = navDistance;
    }

    public int getRawEventNumber() {
        return rawEventNumber;
    }

    public void setRawEventNumber(int rawEventNumber) {
        this.rawEventNumber = rawEventNumber;
    }

    public String getSkills() {
        return skills;
    }

    public void setSkills(String skills) {
        this.skills = skills;
    }

    /**
     * Raw float twin of formatedSpeed; neither value is derived from the other here.
     */
    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    /**
     * An int like deviceId; the two ids sit side by side, and nothing here checks that they belong
     * together.
     */
    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserMacroDescription() {
        return userMacroDescription;
    }

    public void setUserMacroDescription(String userMacroDescription) {
        this.userMacroDescription = userMacroDescription;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserStateActionDescription() {
        return userStateActionDescription;
    }

    public void setUserStateActionDescription(String userStateActionDescription) {
        this.userStateActionDescription = userStateActionDescription;
    }

    /**
     * Returns the date string exactly as set, with no parsing or time-zone handling.
     */
    public String getUserStateDate() {
        return userStateDate;
    }

    public void setUserStateDate(String userStateDate) {
        this.userStateDate = userStateDate;
    }

    public String getUserStateDescription() {
        return userStateDescription;
    }

    public void setUserStateDescription(String userStateDescription) {
        this.userStateDescription = userStateDescription;
    }

    /**
     * Returns the colour text untouched; any parsing happens outside this class.
     */
    public String getUserStateMacroColor() {
        return userStateMacroColor;
    }

    public void setUserStateMacroColor(String userStateMacroColor) {
        this.userStateMacroColor = userStateMacroColor;
    }

    public String getUserStateTooltip() {
        return userStateTooltip;
    }

    /**
     * Like every setter here, it overwrites the field and returns nothing, so setter calls cannot
     * be chained.
     */
    public void setUserStateTooltip(String userStateTooltip) {
        this.userStateTooltip = userStateTooltip;
    }
}
