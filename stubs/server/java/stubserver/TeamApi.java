// Local replacement of the app's web server, for development and tests: the team (plannable users
// and devices, their last positions, devices in range, photos), user states, geo areas and geo
// objects, and QOSD messages with their read receipts.
package stubserver;

import static stubserver.StubServer.Auth.TOKEN;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import org.w3c.dom.Element;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

final class TeamApi {
    private static final String Q = "/Quatenus10/QDats/";
    private static final String CONF = Q + "SrvConfigurationsGet.svc/";
    private static final String GEO = Q + "SrvGeoObjectsGet.svc/";
    private final StubServer server;
    private final Store store;

    TeamApi(StubServer server) {
        this.server = server;
        this.store = server.getStore();
    }

    void register() {
        server.route(Q + "SrvGtiTeamGet.svc/GetPlanUsersToSynchronize", TOKEN, this::plannableUsers);     // #37 srv_plannable_users_get
        server.route(Q + "SrvGtiTeamGet.svc/GetPlanDevicesToSynchronize", TOKEN, this::plannableDevices); // #38 srv_plannable_devices_get
        server.route(Q + "SrvLocationGet.svc/GetUserDeviceLastLocation", TOKEN, this::lastPositions);    // #39
        server.route(Q + "SrvLocationGet.svc/GetDevicesLocationsInRange", TOKEN, this::devicesInRange);  // #40
        server.route(Q + "Documents/Images/EntityImageGet.aspx", TOKEN, this::image);                    // #41 srv_image_get
        server.soap(Q + "SrvUserStatesSet.svc/soap", "SetUserState", this::setUserState);               // #42
        server.route(CONF + "GetLastUserStatesByUserIds", TOKEN, this::lastUserStates);                   // #43
        server.route(CONF + "GetUserStateConfigurations", TOKEN, this::userStateConfigurations);          // #44
        server.route(CONF + "GetMacroUserStates", TOKEN, this::macroStates);                              // #45
        server.route(GEO + "GetGeoObjectTypes", TOKEN, this::geoObjectTypes);                             // #19
        server.route(GEO + "GetGeoAreasToSynchronize", TOKEN, r -> geoRows(r, "geoArea"));                // #46
        server.route(GEO + "GetGeoObjectsToSynchronize", TOKEN, r -> geoRows(r, "geoObject"));            // #47
        server.route(Q + "SrvGeoObjectsSet.svc/AddMobileGeoArea", TOKEN, r -> addMobile(r, "geoArea"));   // #48
        server.route(Q + "SrvGeoObjectsSet.svc/AddMobileGeoObject", TOKEN, r -> addMobile(r, "geoObject"));
        server.route(GEO + "GetGeoObjectsVersionInfo", TOKEN, this::geoVersion);                          // #49
        server.route(Q + "SrvMessagesGet.svc/GetMessages", TOKEN, this::messages);                        // #53
        server.route(Q + "SrvMessagesSet.svc/SetMessageOperation", TOKEN, this::messageOperation);        // #53
    }

    private Set<Integer> companies(Req r, String param) {
        Set<Integer> ids = new LinkedHashSet<>(r.ids(param));
        if (ids.isEmpty()) ids.addAll(store.roles(r.user).keySet());
        ids.retainAll(store.roles(r.user).keySet());
        return ids;
    }

    // ------------------------------------------------------------------ #37 - #41 team

    private Reply plannableUsers(Req r) {
        int company = r.integer("currentCompanyId", 0);
        long since = r.num("startDate", 0);
        List<Rec> rows = new ArrayList<>();
        if (store.inCompany(r.user, company))
            for (Rec u : store.all("user"))
                if (store.inCompany(u, company) && (!r.flag("plannableOnly") || u.bt("plannable"))
                        && (since <= 0 || u.l("lastUpdated") >= since)) rows.add(u);
        return StubServer.rows("GetPlanUsersToSynchronizeResponse", rows, r, (x, u) -> x.open("PlanUsersToSynchronize")
                .el("UserId", u.id()).el("Name", u.s("name")).el("Login", u.s("login")).el("Email", u.s("email"))
                .el("PhoneNumber", u.s("phone")).el("HasPhoto", u.has("photoColor") || u.has("photoFile") || u.has("photoBase64"))
                .el("IsEnabled", u.bt("enabled")).el("IsLocked", u.b("locked")).el("IsPlannable", u.bt("plannable"))
                .code("Action", u.has("action") ? u.s("action") : "I").close());
    }

    private Reply plannableDevices(Req r) {
        int company = r.integer("currentCompanyId", 0);
        long since = r.num("startDate", 0);
        List<Rec> rows = new ArrayList<>();
        if (store.inCompany(r.user, company))
            for (Rec d : store.all("device"))
                if (d.i("company") == company && (!r.flag("plannableOnly") || d.bt("plannable"))
                        && (since <= 0 || d.l("lastUpdated") >= since)) rows.add(d);
        return StubServer.rows("GetPlanDevicesToSynchronizeResponse", rows, r, (x, d) -> x.open("PlanDevicesToSynchronize")
                .el("DeviceId", d.id()).el("Code", d.s("code")).el("Description", d.s("description"))
                .el("DeviceTrackedObjectType", d.has("type") ? d.s("type") : "V")
                .el("HasPhoto", d.has("photoColor") || d.has("photoFile") || d.has("photoBase64"))
                .el("IsDeviceEnabled", d.bt("deviceEnabled")).el("IsEnabled", d.bt("enabled")).el("IsPlannable", d.bt("plannable"))
                .code("Action", d.has("action") ? d.s("action") : "I").close());
    }

    /** Where a user is: the user's own position fields, else those of the device the user carries. */
    private Rec positionOf(Rec user) {
        if (user.has("lat")) return user;
        Rec d = store.deviceOfUser(user);
        return d != null && d.has("lat") ? d : null;
    }

    private Reply lastPositions(Req r) {
        int company = r.integer("companyId", 0);
        boolean users = r.params.containsKey("userids");
        List<Integer> ids = r.ids(users ? "userIds" : "deviceIds");
        List<Rec> rows = new ArrayList<>();
        if (store.inCompany(r.user, company)) {
            for (Rec e : store.all(users ? "user" : "device")) {
                boolean inCompany = users ? store.inCompany(e, company) : e.i("company") == company;
                Rec pos = users ? positionOf(e) : e.has("lat") ? e : null;
                if (!inCompany || pos == null || !ids.isEmpty() && !ids.contains(e.id())) continue;
                Rec row = new Rec("row").set(users ? "user" : "device", e.id());
                row.kids("p").add(pos);
                rows.add(row);
            }
        }
        return StubServer.rows("GetUserDeviceLastLocationResponse", rows, r, (x, row) -> {
            Rec p = row.kids("p").get(0);
            Rec device = p.kind.equals("device") ? p : null;
            x.open("LocationUser");
            if (row.has("user")) x.el("UserId", row.i("user"));
            else x.el("DeviceId", row.i("device"));
            x.el("Latitude", p.s("lat")).el("Longitude", p.s("lon")).el("LocationDateEpoch", p.l("locationDate"))
                    .el("StreetAddress", p.s("address")).el("LocationDeviceCode", device == null ? p.s("deviceCode") : device.s("code"))
                    .el("GeoObjectId", p.i("geoObject")).el("GetAreaId", p.i("geoAreaId")).el("EventId", p.i("event")).close();
        });
    }

    private Reply devicesInRange(Req r) {
        Set<Integer> companies = companies(r, "companyIds");
        ZoneId zone = store.zone(r.param("timeZoneOffset"));
        DateTimeFormatter fmt = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss").withZone(zone);
        boolean reference = !r.param("referenceLatitude").isEmpty() && !r.param("referenceLongitude").isEmpty();
        double refLat = reference ? Double.parseDouble(r.param("referenceLatitude")) : 0, refLon = reference ? Double.parseDouble(r.param("referenceLongitude")) : 0;
        double range = r.num("range", 0);
        List<Rec> rows = new ArrayList<>();
        for (Rec d : store.all("device")) {
            if (!companies.contains(d.i("company")) || !d.has("lat") || r.flag("isEnabled") && !d.bt("enabled")) continue;
            double km = reference ? distanceKm(refLat, refLon, d.d("lat"), d.d("lon")) : -1;
            if (reference && range > 0 && km > range) continue;
            Rec row = new Rec("row").set("distance", km);
            row.kids("d").add(d);
            rows.add(row);
        }
        if (reference) rows.sort(Comparator.comparingDouble(row -> row.d("distance")));
        return StubServer.rows("GetDevicesLocationsInRangeResponse", rows, r, (x, row) -> {
            Rec d = row.kids("d").get(0);
            Rec u = store.get("user", d.i("user"));
            Rec state = u == null ? null : lastState(u);
            Rec conf = state == null ? null : store.get("userStateConfig", state.i("config"));
            Rec macro = conf == null ? null : store.get("macroState", conf.i("macro"));
            double km = row.d("distance");
            x.open("DeviceLocationInRange").el("DeviceId", d.id()).el("DeviceCode", d.s("code"))
                    .el("DeviceDescription", d.s("description")).el("DeviceTrackedObjectType", d.has("type") ? d.s("type") : "V")
                    .el("DeviceCommunicationNumber", d.s("phone")).el("LastLocationId", d.has("locationId") ? d.l("locationId") : d.l("locationDate"))
                    .el("LastLocationLatitude", d.s("lat")).el("LastLocationLongitude", d.s("lon")).el("Latitude", d.s("lat"))
                    .el("Longitude", d.s("lon")).el("LastLocationDate", d.has("locationDate") ? fmt.format(Instant.ofEpochSecond(d.l("locationDate"))) : null)
                    .el("LastLocationFormattedAddress", d.s("address")).el("LastLocationHeading", d.d("heading")).el("Heading", d.d("heading"))
                    .el("LastLocationIgnitionOn", d.b("ignition")).el("Speed", d.d("speed"))
                    .el("FormatedSpeed", String.format(Locale.US, "%.0f km/h", d.d("speed")))
                    .el("EventTypeId", d.has("event") ? d.i("event") : null).el("RawEventNumber", d.has("event") ? d.i("event") : null)
                    .el("EventDescription", d.s("eventDescription")).el("Skills", d.s("skills"));
            if (km >= 0) {
                double nav = km * 1.3;
                x.el("Distance", String.format(Locale.US, "%.3f", km)).el("NavDistance", String.format(Locale.US, "%.3f", nav))
                        .el("FormatedNavDistance", String.format(Locale.US, "%.1f km", nav))
                        .el("ETA", String.format("%02d:%02d", (int) (nav / 50), (int) (nav / 50 * 60) % 60));
            }
            if (u != null) x.el("UserId", u.id()).el("UserName", u.s("name")).el("UserEmail", u.s("email"));
            if (conf != null) x.el("UserStateDescription", conf.s("description")).el("UserStateDate", fmt.format(Instant.ofEpochSecond(state.l("start"))))
                    .el("UserStateActionDescription", actionDescription(conf.s("action")));
            if (macro != null) x.el("UserStateMacroColor", macro.s("color")).el("UserMacroDescription", macro.s("description"));
            x.close();
        });
    }

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String actionDescription(String action) {
        switch (action) {
            case "A": return "Available";
            case "B": return "Busy";
            case "O": return "Off duty";
            default: return action;
        }
    }

    private Reply image(Req r) throws Exception {
        String type = r.param("targetType").toUpperCase(Locale.ROOT);
        String kind = switch (type) {
            case "USER" -> "user";
            case "DEVICE" -> "device";
            case "GEOAREA" -> "geoArea";
            case "GEOOBJECT" -> "geoObject";
            case "COMPANY_LOGO", "COMPANY" -> "company";
            default -> null;
        };
        Rec e = kind == null ? null : store.get(kind, r.integer("objectId", 0));
        byte[] photo = e == null ? null : store.photo(e);
        if (photo == null) return Reply.status(404, "No image");
        boolean jpeg = photo.length > 2 && (photo[0] & 0xff) == 0xff && (photo[1] & 0xff) == 0xd8;
        return new Reply(200, jpeg ? "image/jpeg" : "image/png", photo);
    }

    // ------------------------------------------------------------------ #42 - #45 user states

    private Rec lastState(Rec user) {
        Rec last = null;
        for (Rec s : store.all("userState"))
            if (s.i("user") == user.id() && (last == null || s.l("start") >= last.l("start"))) last = s;
        return last;
    }

    /** The user state fields shared by the SetUserState reply and the last-states rows. */
    private void writeState(Xml x, Rec state) {
        Rec conf = store.get("userStateConfig", state.i("config"));
        Rec macro = conf == null ? null : store.get("macroState", conf.i("macro"));
        x.el("UserStateHistoryId", state.id()).el("UserStateConfigurationId", state.i("config"))
                .el("UserStateCode", conf == null ? null : conf.s("code")).el("UserStateDescription", conf == null ? null : conf.s("description"))
                .el("UserStateColor", conf == null ? null : conf.s("color")).code("UserStateAction", conf == null ? null : conf.s("action"))
                .el("UserMacroStateId", macro == null ? null : macro.id()).el("UserMacroStateCode", macro == null ? null : macro.s("code"))
                .el("UserMacroStateDescription", macro == null ? null : macro.s("description"))
                .el("UserMacroStateColor", macro == null ? null : macro.s("color")).el("UserStateUTCDateEpoch", state.l("start"));
    }

    private Reply setUserState(Req r) {
        Element s = Xml.child(r.soap, "userState");
        Xml x = new Xml().open("SetUserStateResponse", "xmlns", "http://tempuri.org/").open("SetUserStateResult", "xmlns:a", StubServer.NS);
        Rec user = store.get("user", (int) Xml.num(s, "UserId", r.user.id()));
        Rec conf = store.get("userStateConfig", (int) Xml.num(s, "UserStateConfigurationId", 0));
        String error = null;
        if (s == null) error = "The request has no user state.";
        else if (user == null || user != r.user && !store.shareCompany(user, r.user)) error = "Unknown user.";
        else if (conf == null || !store.inCompany(user, conf.i("company"))) error = "Unknown user state configuration.";
        else if (!conf.bt("enabled")) error = "The user state is disabled.";
        if (error != null) return Reply.soap(x.el("Success", false).el("ErrorMessage", error));
        long start = Xml.num(s, "UserStateStartDateEpoch", -1);
        start = start <= 0 ? store.now() : store.toUtc(start, Xml.text(r.soap, "timeZoneInfo", "UTC"));
        Rec state = new Rec("userState").set("id", store.nextId("userState")).set("user", user.id()).set("config", conf.id())
                .set("company", conf.i("company")).set("start", start).set("notes", Xml.text(s, "Notes", ""))
                .set("internalNotes", Xml.text(s, "InternalNotes", "")).set("application", Xml.text(s, "ApplicationTag", ""))
                .set("lat", Xml.num(s, "Latitude", 0) / 1e6).set("lon", Xml.num(s, "Longitude", 0) / 1e6)
                .set("sentBy", r.user.id()).set("received", store.now());
        store.all("userState").add(state);
        x.el("Success", true).el("ErrorMessage", null).el("UserId", user.id());
        writeState(x, state);
        return Reply.soap(x);
    }

    private Reply lastUserStates(Req r) {
        List<Integer> ids = r.ids("userIds");
        List<Rec> rows = new ArrayList<>();
        for (Rec u : store.all("user")) {
            if (!ids.isEmpty() && !ids.contains(u.id()) || u != r.user && !store.shareCompany(u, r.user)) continue;
            Rec state = lastState(u);
            if (state != null) rows.add(state);
        }
        return StubServer.rows("GetLastUserStatesByUserIdsResponse", rows, r, (x, st) -> {
            x.open("UserStateInfo").el("UserId", st.i("user")).el("UserName", store.get("user", st.i("user")).s("name"))
                    .el("CompanyId", st.i("company"));
            writeState(x, st);
            x.el("Notes", st.s("notes")).el("Latitude", st.s("lat")).el("Longitude", st.s("lon")).close();
        });
    }

    private Reply userStateConfigurations(Req r) {
        Set<Integer> companies = companies(r, "companyIds");
        List<Rec> rows = new ArrayList<>();
        for (Rec c : store.all("userStateConfig"))
            if (companies.contains(c.i("company")) && (!r.flag("isEnabled") || c.bt("enabled"))) rows.add(c);
        String[] columns = r.param("sortColumnName").split("\\s+"), directions = r.param("sortDirection").split("\\s+");
        Comparator<Rec> order = Comparator.comparingInt(Rec::id);
        for (int i = columns.length - 1; i >= 0; i--) {
            if (columns[i].isEmpty()) continue;
            String column = columns[i];
            Comparator<Rec> byColumn = Comparator.comparing(rec -> sortKey(rec, column));
            if (i < directions.length && directions[i].equalsIgnoreCase("DESC")) byColumn = byColumn.reversed();
            order = byColumn.thenComparing(order);
        }
        rows.sort(order);
        return StubServer.rows("GetUserStateConfigurationsResponse", rows, r, (x, c) -> x.open("UserStateConfiguration")
                .el("UserStateConfigurationId", c.id()).el("CompanyId", c.i("company"))
                .el("ParentUserStateConfigurationId", c.has("parent") ? c.i("parent") : null).el("IsSuperState", isSuperState(c))
                .el("StateCode", c.s("code")).el("StateDescription", c.s("description")).el("StateColor", c.s("color"))
                .code("StateAction", c.s("action")).el("UserMacroStateId", c.i("macro")).el("IsEnabled", c.bt("enabled")).close());
    }

    private boolean isSuperState(Rec conf) {
        for (Rec c : store.all("userStateConfig")) if (c.i("parent") == conf.id()) return true;
        return false;
    }

    private String sortKey(Rec c, String column) {
        switch (column.toLowerCase(Locale.ROOT)) {
            case "issuperstate": return isSuperState(c) ? "1" : "0";
            case "code": case "statecode": return c.s("code");
            case "parentuserstateconfigurationid": return String.format("%010d", c.i("parent"));
            case "userstateconfigurationid": return String.format("%010d", c.id());
            case "statedescription": case "description": return c.s("description");
            default: return "";
        }
    }

    private Reply macroStates(Req r) {
        Set<Integer> used = new LinkedHashSet<>();
        boolean filter = !r.param("companyIds").isEmpty();
        Set<Integer> companies = companies(r, "companyIds");
        for (Rec c : store.all("userStateConfig")) if (companies.contains(c.i("company")) && c.bt("enabled")) used.add(c.i("macro"));
        List<Rec> rows = new ArrayList<>();
        for (Rec m : store.all("macroState")) if (!filter || used.contains(m.id())) rows.add(m);
        return StubServer.rows("GetMacroUserStatesResponse", rows, r, (x, m) -> x.open("MacroUserState")
                .el("MacroStateId", m.id()).el("MacroStateCode", m.s("code")).el("MacroStateDescription", m.s("description"))
                .el("MacroStateColor", m.s("color")).close());
    }

    // ------------------------------------------------------------------ #19, #46 - #49 geo

    private Reply geoObjectTypes(Req r) {
        Set<Integer> companies = companies(r, "companyId");
        List<Rec> rows = new ArrayList<>();
        for (Rec t : store.all("geoObjectType")) if (companies.contains(t.i("company"))) rows.add(t);
        return StubServer.rows("GetGeoObjectTypesResponse", rows, r, (x, t) -> x.open("GeoObjectType")
                .el("GeoObjectTypeId", t.id()).el("CompanyId", t.i("company")).el("Code", t.s("code")).el("Name", t.s("name"))
                .el("Color", t.s("color")).el("IsArea", t.b("area")).close());
    }

    private Reply geoRows(Req r, String kind) {
        int company = r.integer("companyId", 0);
        long since = r.num("lastRequestDateUtcEpoch", -1);
        List<Rec> rows = new ArrayList<>();
        if (store.inCompany(r.user, company))
            for (Rec g : store.all(kind))
                if (g.i("company") == company && (since <= 0 ? !g.s("action").equals("D") : g.l("lastUpdated") >= since)) rows.add(g);
        boolean area = kind.equals("geoArea");
        return StubServer.rows(area ? "GetGeoAreasToSynchronizeResponse" : "GetGeoObjectsToSynchronizeResponse", rows, r, (x, g) -> {
            Rec type = store.get("geoObjectType", g.i("type"));
            Rec folder = store.get("folder", g.i("container"));
            x.open(area ? "GeoAreasToSynchronize" : "GeoObjectsToSynchronize").el(area ? "GeoAreaId" : "GeoObjectId", g.id())
                    .el("CompanyId", g.i("company")).el("Name", g.s("name")).el("Address", g.s("address"));
            if (area) x.el("IsEnabled", g.bt("enabled")).el("IsVisible", g.bt("visible"));
            else x.el("Latitude", g.s("lat")).el("Longitude", g.s("lon"));
            x.el("TypeId", g.i("type")).el("Type", type == null ? null : type.s("name")).el("ContainerId", g.has("container") ? g.i("container") : null);
            if (area) x.el("Container", folder == null ? null : folder.s("description"));
            x.code("Origin", g.has("origin") ? g.s("origin") : "W").el("Color", g.s("color")).el("ImageName", g.s("image"))
                    .el("PhoneNumber", g.s("phone")).el("Email", g.s("email"));
            if (area) {
                double[] box = boundingBox(g.s("points"));
                x.el("Points", g.s("points")).el("MinLatitude", box[0]).el("MaxLatitude", box[1]).el("MinLongitude", box[2]).el("MaxLongitude", box[3]);
            } else x.el("IsEnabled", g.bt("enabled"));
            x.code("Action", g.has("action") ? g.s("action") : "I").el("LastUpdatedDateAsEpoch", g.l("lastUpdated")).close();
        });
    }

    private static double[] boundingBox(String points) {
        double[] box = {90, -90, 180, -180};
        for (String p : points.split(";")) {
            String[] ll = p.trim().split("\\s+");
            if (ll.length < 2) continue;
            double lat = Double.parseDouble(ll[0]), lon = Double.parseDouble(ll[1]);
            box[0] = Math.min(box[0], lat); box[1] = Math.max(box[1], lat);
            box[2] = Math.min(box[2], lon); box[3] = Math.max(box[3], lon);
        }
        return box;
    }

    private Reply addMobile(Req r, String kind) {
        int company = r.integer("companyId", 0);
        boolean area = kind.equals("geoArea");
        String error = null;
        if (!store.inCompany(r.user, company)) error = "The user does not belong to company " + company + ".";
        else if (r.param("name").isEmpty()) error = "The name is missing.";
        else if (area && r.param("points").split(";").length < 3) error = "A geo area needs at least 3 points.";
        else if (!area && (r.param("latitude").isEmpty() || r.param("longitude").isEmpty())) error = "The position is missing.";
        Xml x = StubServer.object("AddMobileGeoObjectResult");
        if (error != null) return Reply.xml(x.el("Result", false).el("GeoAreaId", 0).el("GeoObjectId", 0).el("Message", error));
        Rec g = new Rec(kind).set("id", store.nextId(kind)).set("company", company).set("name", r.param("name"))
                .set("notes", r.param("notes")).set("type", r.param("typeId")).set("container", r.param("containerId"))
                .set("color", r.param("color")).set("origin", "M").set("action", "I").set("lastUpdated", store.now())
                .set("createdBy", r.user.id());
        if (area) g.set("points", r.param("points")).set("closed", r.param("closed")).set("visible", !r.param("visibility").equals("0"))
                .set("address", String.join(", ", List.of(r.param("streetAddress"), r.param("postalCodeAddress"), r.param("cityAddress"),
                        r.param("stateAddress")).stream().filter(s -> !s.isEmpty()).toList()));
        else g.set("lat", r.param("latitude")).set("lon", r.param("longitude")).set("address", r.param("address"))
                .set("phone", r.param("phoneNumber")).set("email", r.param("email"));
        store.all(kind).add(g);
        return Reply.xml(x.el("Result", true).el("GeoAreaId", area ? g.id() : 0).el("GeoObjectId", area ? 0 : g.id()).el("Message", null));
    }

    private Reply geoVersion(Req r) {
        int company = r.integer("companyId", 0);
        int areas = 0, objects = 0;
        long last = 0;
        if (store.inCompany(r.user, company))
            for (String kind : List.of("geoArea", "geoObject"))
                for (Rec g : store.all(kind))
                    if (g.i("company") == company && !g.s("action").equals("D")) {
                        if (kind.equals("geoArea")) areas++;
                        else objects++;
                        last = Math.max(last, g.l("lastUpdated"));
                    }
        return Reply.xml(StubServer.object("GeoObjectsVersionInfo").el("CompanyId", company).el("GeoAreasCount", areas)
                .el("GeoObjectsCount", objects).el("LastUpdatedDateAsEpoch", last));
    }

    // ------------------------------------------------------------------ #53 messages

    private Reply messages(Req r) {
        long since = r.num("lastRequestDateUtcEpoch", -1);
        List<Rec> rows = new ArrayList<>();
        for (Rec m : store.all("message"))
            if (m.i("user") == r.user.id() && !m.b("deleted") && (since <= 0 || m.l("sent") >= since)
                    && (!r.flag("onlyUnread") || !m.has("read"))) rows.add(m);
        return StubServer.rows("GetMessagesResponse", rows, r, (x, m) -> x.open("Message").el("MessageId", m.id())
                .el("SenderName", m.s("sender")).el("Subject", m.s("subject")).el("Body", m.s("text"))
                .code("Priority", m.has("priority") ? m.s("priority") : "N").el("SentDateEpoch", m.l("sent"))
                .el("ReadDateEpoch", m.has("read") ? m.l("read") : null).close());
    }

    private Reply messageOperation(Req r) {
        Rec m = store.get("message", r.integer("messageId", 0));
        String op = r.param("operation").toUpperCase(Locale.ROOT);
        long date = r.num("operationDateEpoch", -1);
        if (date <= 0) date = store.now();
        Xml x = StubServer.object("MessageOperationResult");
        if (m == null || m.i("user") != r.user.id()) return Reply.xml(x.el("Result", false).el("Message", "Unknown message."));
        if (!op.equals("R") && !op.equals("D")) return Reply.xml(x.el("Result", false).el("Message", "Unknown operation " + op + "."));
        if (op.equals("R") && !m.has("read")) m.set("read", date);
        if (op.equals("D")) m.set("deleted", true);
        store.all("messageOperation").add(new Rec("messageOperation").set("message", m.id()).set("user", r.user.id())
                .set("operation", op).set("date", date));
        return Reply.xml(x.el("Result", true).el("Message", null));
    }
}
