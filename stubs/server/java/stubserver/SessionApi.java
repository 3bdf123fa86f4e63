// Local replacement of the app's web server, for development and tests: login and session calls,
// configuration (user preferences, server settings and time, companies, time zones, resource
// groups, folders, theme), password recovery and change, licensing, version and URL checks,
// Firebase registration and crash reports.
package stubserver;

import static stubserver.StubServer.Auth.NONE;
import static stubserver.StubServer.Auth.TOKEN;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

final class SessionApi {
    private static final String Q = "/Quatenus10/QDats/";
    private static final String CONF = Q + "SrvConfigurationsGet.svc/";
    private static final String AUTH = Q + "SrvAuthentication.svc/";
    private final StubServer server;
    private final Store store;
    private final SecureRandom random = new SecureRandom();

    SessionApi(StubServer server) {
        this.server = server;
        this.store = server.getStore();
    }

    void register() {
        server.route(AUTH + "GetToken", NONE, this::token);                                  // #1
        server.route(CONF + "GetUserPreferences", TOKEN, this::userPreferences);             // #2
        server.route(CONF + "GetServerSettings", TOKEN, this::serverSettings);               // #3
        server.route(CONF + "GetUsers", TOKEN, this::users);                                 // #4
        server.route(Q + "SrvHeartbeat.svc/Heartbeat", NONE,                                 // #5, #6
                r -> Reply.xml("<HeartbeatResult>OK</HeartbeatResult>"));
        server.route(CONF + "GetServerDateEpoch", TOKEN, r -> Reply.xml(                     // #7
                StubServer.object("ServerDateEpoch").el("EpochDateTime", store.now())));
        server.route(AUTH + "RecoverPasswordForMobileApp", NONE, this::recoverPassword);     // #8
        server.soap(AUTH + "soap", "RequestForPasswordChange", this::requestPasswordChange); // #9
        server.soap(AUTH + "soap", "PerformPasswordChange", this::performPasswordChange);    // #9
        server.route(CONF + "FinishUserConnection", TOKEN, this::finishConnection);          // #10
        server.route(Q + "ACRA.aspx", NONE, this::crashReport);                              // #11
        server.route(CONF + "GetCompaniesForApplication", TOKEN, this::companies);           // #12
        server.route(CONF + "GetCompanyFull", TOKEN, this::companyFull);                     // #13
        server.route(CONF + "GetCompanyTheme", TOKEN, this::theme);                          // #14
        server.route(CONF + "GetTimeZones", TOKEN, this::timeZones);                         // #15
        server.route(CONF + "GetResourceGroups", TOKEN, this::resourceGroups);               // #16
        server.route(CONF + "GetContainersFlat", TOKEN, this::foldersFlat);                  // #17
        server.route(CONF + "GetContainerTypes", TOKEN, this::folderTree);                   // #18
        server.route(Q + "SrvLicensing.svc/GetLicensingData", TOKEN, this::licensing);       // #20
        server.route(Q + "SrvApplications.svc/GetLatestApplicationVersion", NONE, this::latestVersion); // #21
        server.route(CONF + "GetServerUrl", TOKEN, this::serverUrl);                         // #22
        server.route(Q + "SrvNotifications.svc/RegisterFirebaseConnection", TOKEN, this::firebase); // #52
    }

    // ------------------------------------------------------------------ session

    private Reply token(Req r) {
        Rec user = store.userByLogin(r.param("userName"));
        String error = null;
        if (user == null || !user.s("password").equals(r.params.getOrDefault("password", ""))) error = "Invalid user name or password.";
        else if (!user.bt("enabled")) error = "The user is disabled.";
        else if (user.b("locked")) error = "The user is locked.";
        Xml x = new Xml().open("TokenResult", "xmlns", StubServer.NS);
        if (error != null) return Reply.xml(x.el("Token", null).el("UserId", -1).el("ErrorMessage", error));
        return Reply.xml(x.el("Token", server.issueToken(user.id())).el("UserId", user.id()).el("ErrorMessage", null));
    }

    private Reply userPreferences(Req r) {
        Rec u = r.user;
        int company = u.has("defaultCompany") ? u.i("defaultCompany") : store.roles(u).keySet().stream().findFirst().orElse(0);
        return Reply.xml(StubServer.object("UserPreferences").el("UserId", u.id()).el("CompanyId", company)
                .el("TimeZoneId", u.has("timeZone") ? u.s("timeZone") : "UTC").el("ErrorDescription", null));
    }

    private Reply serverSettings(Req r) {
        return Reply.xml(StubServer.object("ServerSettings").el("QuatenusPrimaryCommServer", server.getCommServer())
                .el("QuatenusPrimaryCommServerPortNumber", server.getCommPort()));
    }

    private Reply users(Req r) {
        List<Integer> ids = r.ids("userIds");
        String login = r.param("login");
        List<Rec> rows = new ArrayList<>();
        for (Rec u : store.all("user")) {
            boolean wanted = ids.isEmpty() && login.isEmpty() || ids.contains(u.id()) || u.s("login").equalsIgnoreCase(login);
            if (wanted && (u == r.user || store.shareCompany(r.user, u))) rows.add(u);
        }
        return StubServer.rows("GetUsersResponse", rows, r, (x, u) -> x.open("User").el("UserId", u.id())
                .el("Login", u.s("login")).el("Name", u.s("name")).el("Email", u.s("email")).close());
    }

    private Reply finishConnection(Req r) {
        store.all("connectionClosed").add(new Rec("connectionClosed").set("user", r.user.id()).set("date", store.now()));
        return Reply.xml(StubServer.object("FinishUserConnectionResult").el("Result", true));
    }

    private Reply crashReport(Req r) {
        store.all("crashReport").add(new Rec("crashReport").set("date", store.now())
                .set("text", new String(r.body, StandardCharsets.UTF_8)));
        return Reply.status(200, "OK");
    }

    // ------------------------------------------------------------------ passwords

    private Reply recoverPassword(Req r) {
        String name = r.param("userName"), phone = r.param("phoneNumber");
        Rec user = null;
        if (!name.isEmpty()) user = store.userByLogin(name);
        else for (Rec u : store.all("user")) if (!phone.isEmpty() && u.s("phone").replace(" ", "").equals(phone.replace(" ", ""))) user = u;
        Xml x = StubServer.object("RecoverPasswordForMobileAppResponse");
        if (r.param("captchaToken").isEmpty()) return Reply.xml(x.el("Success", false).el("Message", "The captcha check is missing."));
        if (user == null) return Reply.xml(x.el("Success", false).el("Message", "No user was found with that name or phone number."));
        String password = Long.toString(Math.abs(random.nextLong()), 36).substring(0, 8);
        user.set("password", password);
        boolean sms = user.has("phone");
        server.send(user, sms ? "SMS" : "Email", sms ? user.s("phone") : user.s("email"), "Your new password is " + password);
        return Reply.xml(x.el("Success", true).el("Message", "A new password was sent to the " + (sms ? "phone number" : "e-mail address")
                + " of user " + user.s("login") + "."));
    }

    private static String decodeKey(String encoded) {
        try {
            return new String(Base64.getDecoder().decode(encoded == null ? "" : encoded.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private Reply requestPasswordChange(Req r) {
        String oldPassword = decodeKey(Xml.text(r.soap, "oldPassword")), newPassword = decodeKey(Xml.text(r.soap, "newPassword"));
        Rec u = r.user;
        String method = u.has("email") ? "Email" : u.has("phone") ? "SMS" : "None";
        String error = null;
        if (!u.s("password").equals(oldPassword)) error = "The current password is wrong.";
        else if (newPassword == null || newPassword.isEmpty()) error = "The new password is empty.";
        else if (newPassword.equals(oldPassword)) error = "The new password must differ from the current one.";
        else if (method.equals("None")) error = "The user has no e-mail address or phone number to receive the code.";
        Xml x = new Xml().open("RequestForPasswordChangeResponse").open("RequestForPasswordChangeResult", "xmlns:a", StubServer.NS);
        if (error != null) return Reply.soap(x.el("Method", "None").el("CommunicationAddress", null).el("PublicKey", null)
                .el("ValidTo", null).el("Message", error));
        String key = UUID.randomUUID().toString().replace("-", ""), code = String.format("%06d", random.nextInt(1_000_000));
        long validTo = store.now() + 600;
        String address = method.equals("Email") ? u.s("email") : u.s("phone");
        store.all("passwordChange").add(new Rec("passwordChange").set("key", key).set("user", u.id()).set("code", code)
                .set("password", newPassword).set("validTo", validTo).set("attempts", 0));
        server.send(u, method, address, "Your password change code is " + code);
        return Reply.soap(x.el("Method", method).el("CommunicationAddress", address).el("PublicKey", key)
                .el("ValidTo", Instant.ofEpochSecond(validTo).toString()).el("Message", null));
    }

    private Reply performPasswordChange(Req r) {
        String key = Xml.text(r.soap, "publicKey", ""), code = Xml.text(r.soap, "code", "");
        Rec change = null;
        for (Rec c : store.all("passwordChange")) if (c.s("key").equals(key) && c.i("user") == r.user.id()) change = c;
        String error = null;
        if (change == null || change.l("validTo") < store.now()) error = "The change request is unknown or has expired.";
        else if (!change.s("code").equals(code)) {
            change.set("attempts", change.i("attempts") + 1);
            error = "The code is wrong.";
            if (change.i("attempts") >= 3) store.all("passwordChange").remove(change);
        }
        Xml x = new Xml().open("PerformPasswordChangeResponse").open("PerformPasswordChangeResult", "xmlns:a", StubServer.NS);
        if (error != null) return Reply.soap(x.el("Status", false).el("Message", error).el("Token", null));
        r.user.set("password", change.s("password"));
        store.all("passwordChange").remove(change);
        return Reply.soap(x.el("Status", true).el("Message", null).el("Token", server.issueToken(r.user.id())));
    }

    // ------------------------------------------------------------------ companies and configuration

    private List<Rec> companiesOf(Rec user) {
        List<Rec> list = new ArrayList<>();
        for (int id : store.roles(user).keySet()) list.add(store.get("company", id));
        list.removeIf(Objects::isNull);
        return list;
    }

    private Reply companies(Req r) {
        return StubServer.rows("GetCompaniesForApplicationResponse", companiesOf(r.user), r, (x, c) -> x.open("Company")
                .el("CompanyId", c.id()).el("Code", c.s("code")).el("Name", c.s("name"))
                .el("UserType", store.roles(r.user).get(c.id())).el("HasAccessToUserStates", c.bt("userStates"))
                .el("Theme", c.s("theme")).close());
    }

    private Reply companyFull(Req r) {
        Rec c = store.get("company", r.integer("companyId", 0));
        Xml x = StubServer.object("CompanyFull");
        if (c != null && store.inCompany(r.user, c.id()))
            x.el("CompanyId", c.id()).el("Code", c.s("code")).el("Name", c.s("name")).el("CountryIso3166Alpha2Code", c.s("country"));
        return Reply.xml(x);
    }

    private Reply theme(Req r) {
        Rec c = store.get("company", r.integer("companyId", 0));
        boolean mine = c != null && store.inCompany(r.user, c.id());
        return Reply.xml(StubServer.object("CompanyTheme").el("CompanyId", r.integer("companyId", 0)).el("Theme", mine ? c.s("theme") : null));
    }

    private Reply timeZones(Req r) {
        return StubServer.rows("GetTimeZonesResponse", store.all("timeZone"), r, (x, tz) -> x.open("TimeZone")
                .el("TimeZoneId", tz.s("id")).el("DisplayName", tz.s("name"))
                .el("BaseUtcOffsetMinutes", ZoneId.of(tz.s("iana")).getRules().getStandardOffset(Instant.now()).getTotalSeconds() / 60)
                .close());
    }

    private List<Rec> ofCompany(String kind, Req r, String companyParam) {
        int company = r.integer(companyParam, 0);
        List<Rec> list = new ArrayList<>();
        if (!store.inCompany(r.user, company)) return list;
        for (Rec rec : store.all(kind)) if (rec.i("company") == company) list.add(rec);
        return list;
    }

    private Reply resourceGroups(Req r) {
        return StubServer.rows("GetResourceGroupsResponse", ofCompany("resourceGroup", r, "companyId"), r, (x, g) -> {
            x.open("ResourceGroup").el("TeamId", g.id()).el("CompanyId", g.i("company")).el("Code", g.s("code"))
                    .el("Name", g.s("name")).el("Enabled", g.bt("enabled")).el("ResponsibleUserId", g.has("responsible") ? g.i("responsible") : null)
                    .open("TeamUsers");
            for (String id : g.s("users").split(",")) if (!id.isBlank()) x.el("UserId", id.trim());
            x.close().close();
        });
    }

    private boolean authorized(Rec folder, Rec user) {
        String users = folder.s("authorizedUsers");
        if (users.isBlank()) return true;
        for (String id : users.split(",")) if (id.trim().equals(String.valueOf(user.id()))) return true;
        return false;
    }

    private Reply foldersFlat(Req r) {
        return StubServer.rows("GetContainersFlatResponse", ofCompany("folder", r, "companyId"), r, (x, f) -> x.open("Container")
                .el("ContainerId", f.id()).el("ParentContainerId", f.i("parent")).el("Description", f.s("description"))
                .el("IsAuthorized", authorized(f, r.user)).close());
    }

    private Reply folderTree(Req r) {
        return StubServer.rows("GetContainerTypesResponse", ofCompany("folder", r, "companyId"), r, (x, f) -> x.open("ContainerType")
                .el("NodeId", f.id()).el("ParentNodeId", f.i("parent")).el("Name", f.s("description")).close());
    }

    // ------------------------------------------------------------------ licence, versions, URL, push

    private Reply licensing(Req r) {
        store.all("licensingRequest").add(new Rec("licensingRequest").set("user", r.user.id())
                .set("application", r.param("applicationName")).set("company", r.param("companyId")).set("date", store.now()));
        return Reply.xml(StubServer.object("LicensingDataResult").el("IsLicensed", false).el("LicenseType", null)
                .el("ValidUntilEpoch", 0).el("Message", "No licence is available for this application."));
    }

    private Reply latestVersion(Req r) {
        for (Rec app : store.all("application")) {
            if (!app.s("package").equals(r.param("packageName"))) continue;
            return Reply.xml(StubServer.object("ApplicationVersionResult").el("PackageName", app.s("package"))
                    .el("VersionCode", app.i("versionCode")).el("VersionName", app.s("versionName"))
                    .el("HasNewVersion", app.i("versionCode") > r.num("versionCode", Long.MAX_VALUE))
                    .el("MarketUrl", app.s("marketUrl")).el("ReleaseNotes", app.s("text")));
        }
        return Reply.status(404, "Unknown application " + r.param("packageName"));
    }

    private Reply serverUrl(Req r) {
        String url = "http://" + r.host;
        String current = r.param("currentUrl").replaceAll("/+$", "");
        return Reply.xml(StubServer.object("ServerUrlResult").el("Url", url).el("Changed", !url.equalsIgnoreCase(current)));
    }

    private Reply firebase(Req r) {
        store.all("firebaseConnection").removeIf(f -> f.i("user") == r.user.id() && f.s("deviceId").equals(r.param("deviceId")));
        if (!r.param("firebaseToken").isEmpty())
            store.all("firebaseConnection").add(new Rec("firebaseConnection").set("user", r.user.id()).set("deviceId", r.param("deviceId"))
                    .set("firebaseToken", r.param("firebaseToken")).set("application", r.param("applicationName")).set("date", store.now()));
        return Reply.xml(StubServer.object("FirebaseConnectionResult").el("Result", true)
                .el("UserChannel", "user_" + r.user.id()).el("Message", null));
    }
}
