// Local replacement of the app's web server, for development and tests: field lists that map reply
// and request element names to record fields, so one list serves both the GET replies and the
// SOAP writes. Each entry is {element, field, type[, default]}; types: int, text, bool, code (one
// character, sent by SOAP as its int value), date (epoch seconds; SOAP sends it as wall-clock time
// of the request's time zone, stored as UTC), long.
package stubserver;

import org.w3c.dom.Element;

final class Fields {
    private Fields() {
    }

    static final String[][] TASK = {
            {"CompanyId", "company", "int"}, {"TaskTypeId", "type", "int"}, {"Description", "description", "text", ""},
            {"Notes", "notes", "text", ""}, {"TaskStatus", "status", "code", "O"}, {"TaskStatusChangedDateEpoch", "statusChanged", "date", "-1"},
            {"StartDateEpoch", "start", "date", "-1"}, {"DueDateEpoch", "due", "date", "-1"}, {"EstimatedTime", "estimatedTime", "int", "0"},
            {"Priority", "priority", "int", "1"}, {"TaskColor", "color", "text", ""}, {"TotalPercentageDone", "percentage", "int", "0"},
            {"OwnerUserId", "owner", "int"}, {"ResourceImageSmall", "imageSmall", "text", ""}, {"AllDayTask", "allDay", "bool", "false"},
            {"IsEnabled", "enabled", "bool", "true"}, {"IsArchived", "archived", "bool", "false"}, {"ContainerId", "container", "int"},
            {"WorkOrderNumber", "workOrder", "text", ""}};

    static final String[][] RESOURCE = {
            {"TaskResourceId", "id", "int"}, {"UserId", "user", "int"}, {"DeviceId", "device", "int"},
            {"TaskUserStatus", "status", "code", "O"}, {"TaskUserStatusChangedDateEpoch", "statusChanged", "date"},
            {"TaskPercentage", "percentage", "int", "0"}, {"TotalPercentageDone", "totalPercentage", "int", "0"}};

    /** A geo area (TaskGeoObjectId = geo area id) or geo entity (= geo object id) of a task; QuatenusId is its own id. */
    static final String[][] GEO = {
            {"GeoOrder", "order", "int", "0"}, {"OperationType", "operation", "code", "V"}, {"QuatenusId", "id", "int"},
            {"TaskGeoObjectId", "geo", "int"}};

    static final String[][] WAYPOINT = {
            {"GeoOrder", "order", "int", "0"}, {"OperationType", "operation", "code", "V"}, {"CityAddress", "city", "text", ""},
            {"CountryAddress", "country", "text", ""}, {"Description", "description", "text", "-"}, {"Latitude", "lat", "text"},
            {"Longitude", "lon", "text"}, {"PostalCodeAddress", "postalCode", "text", ""}, {"QuatenusId", "id", "int"},
            {"StreetAddress", "street", "text", ""}};

    static final String[][] DOC_TYPE_CONFIG = {
            {"TaskDocTypeConfigurationId", "id", "int"}, {"DocTypeId", "docType", "int"}, {"DocTypeCode", "docTypeCode", "text"},
            {"DocTypeName", "docTypeName", "text"}, {"DocTypeShortName", "docTypeShortName", "text"},
            {"ConfigurationType", "configurationType", "text"}, {"IsRequired", "required", "bool", "false"},
            {"IsEnabled", "enabled", "bool", "true"}, {"TaskStatus", "taskStatus", "code"}, {"TaskUserStatus", "taskUserStatus", "code"},
            {"UserId", "user", "int"}, {"DeviceId", "device", "int"}};

    static final String[][] DOCUMENT = {
            {"TaskDocId", "id", "int"}, {"DocId", "docId", "int"}, {"DocTypeId", "docType", "int"}, {"DocTypeCode", "docTypeCode", "text"},
            {"DocTypeName", "docTypeName", "text"}, {"DocTypeShortName", "docTypeShortName", "text"},
            {"ConfigurationType", "configurationType", "text"}, {"TaskStatus", "taskStatus", "code"}, {"TaskUserStatus", "taskUserStatus", "code"},
            {"UserId", "user", "int"}, {"UserLogin", "userLogin", "text"}, {"UserName", "userName", "text"}, {"DeviceId", "device", "int"},
            {"DeviceCode", "deviceCode", "text"}, {"DocRefNumber", "refNumber", "text"}, {"DocCreationUserName", "creationUserName", "text"},
            {"DocCreationUserLogin", "creationUserLogin", "text"}, {"DocCreationDateAsEpochUtc", "created", "long"},
            {"DocDeviceImei", "imei", "text"}, {"DocNumberOfAttachments", "attachments", "int"}, {"DocAnswerId", "answerId", "text"},
            {"DocLocationLatitude", "lat", "text"}, {"DocLocationLongitude", "lon", "text"}, {"InternalData", "internalData", "text"}};

    static final String[][] COMMENT_TAG = {
            {"PositionNumber", "position", "int", "0"}, {"UserId", "user", "int"}, {"UserLogin", "userLogin", "text"},
            {"UserName", "userName", "text"}, {"UserEmail", "userEmail", "text"},
            {"BusinessEntityContactInfoDepartment", "beciDepartment", "int"},
            {"BusinessEntityContactInfoDetailContactAddress", "beciAddress", "text"},
            {"BusinessEntityContactInfoDetailContactType", "beciType", "int"}, {"BusinessEntityContactInfoDetailId", "beciId", "int"},
            {"BusinessEntityContactInfoDetailIsDefault", "beciDefault", "bool"}, {"BusinessEntityContactInfoName", "beciName", "text"}};

    /** Writes the fields of a record; a field that is absent and has no default is left out. */
    static Xml write(Xml x, Rec r, String[][] spec) {
        for (String[] f : spec) {
            String v = r.has(f[1]) ? r.s(f[1]) : f.length > 3 ? f[3] : null;
            if (v == null) continue;
            if (f[2].equals("code")) x.code(f[0], v);
            else if (f[2].equals("bool")) x.el(f[0], Boolean.parseBoolean(v.trim()));
            else x.el(f[0], v);
        }
        return x;
    }

    /** Reads the direct children of e named in the list into the record; absent ones keep their value, nil ones are cleared. */
    static Rec read(Element e, Rec r, String[][] spec, Store store, String timeZone) {
        for (String[] f : spec) {
            if (Xml.child(e, f[0]) == null) continue;
            String t = Xml.text(e, f[0]);
            if (t == null || t.isBlank() && !f[2].equals("text")) {
                r.set(f[1], null);
                continue;
            }
            switch (f[2]) {
                case "code": r.set(f[1], Xml.code(e, f[0])); break;
                case "int": case "long": r.set(f[1], Xml.num(e, f[0], 0)); break;
                case "date": r.set(f[1], store.toUtc(Xml.num(e, f[0], -1), timeZone)); break;
                case "bool": r.set(f[1], Boolean.parseBoolean(t.trim())); break;
                default: r.set(f[1], t);
            }
        }
        return r;
    }
}
