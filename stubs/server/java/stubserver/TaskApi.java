// Local replacement of the app's web server, for development and tests: tasks (change list, task
// download, SOAP update), comments, task types and their document configurations, status history,
// digital objects with their files (download, upload, associate).
package stubserver;

import static stubserver.StubServer.Auth.JSON;
import static stubserver.StubServer.Auth.TOKEN;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import org.w3c.dom.Element;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

final class TaskApi {
    private static final String GET = "/Quatenus10/QDats/SrvGtiTeamGet.svc/";
    private static final String DOCS = "/Quatenus10/QDats/Documents/DigitalDocuments/";
    private static final String SET = "/Quatenus10/QDats/SrvGtiTeamSet.svc/soap";
    private final StubServer server;
    private final Store store;

    TaskApi(StubServer server) {
        this.server = server;
        this.store = server.getStore();
    }

    void register() {
        server.route("/Quatenus10/QDats/SrvTeamGet.svc/json/GetTasksOfUser", JSON, this::tasksOfUser);  // #23
        server.route(GET + "GetTasksNormalized", TOKEN, this::tasksById);                               // #24 srv_tasks_get
        server.route(GET + "GetTasksOfUserFromDate", TOKEN, this::taskIdentificators);                  // #25
        server.soap(SET, "UpdateTaskNormalized", this::updateTask);                                     // #26 srv_gti_team_set_soap
        server.soap(SET, "AddTaskResourceComment", this::addComment);                                   // #27
        server.route(GET + "GetTaskResourceComments", TOKEN, this::comments);                           // #28
        server.route(GET + "GetTaskTypesToSynchronize", TOKEN, this::taskTypes);                        // #29
        server.route(GET + "GetTaskTypeDocumentTypeConfiguration", TOKEN, this::docTypeConfigurations); // #30
        server.route(GET + "GetTasksStatusChangeHistory", TOKEN, this::statusHistory);                  // #31
        server.route(GET + "GetDigitalObjectsToSynchronize", TOKEN, this::digitalObjects);              // #32
        server.route(DOCS + "DigitalDocumentUnknownDocumentGet.aspx", TOKEN, this::download);          // #33
        server.route(DOCS + "DigitalDocumentUpload.aspx", TOKEN, this::upload);                         // #34
        server.route(DOCS + "DigitalDocumentAssociate.aspx", TOKEN, this::associate);                   // #35
    }

    // ------------------------------------------------------------------ helpers

    private boolean visible(Rec task, Rec user) {
        return task != null && store.inCompany(user, task.i("company"));
    }

    /** The user works on the task (one of its resources, directly or through the user's device) or owns it. */
    private boolean ofUser(Rec task, Rec user) {
        if (task.i("owner") == user.id()) return true;
        Rec device = store.deviceOfUser(user);
        for (Rec res : task.kids("resource"))
            if (res.i("user") == user.id() || device != null && res.has("device") && res.i("device") == device.id()) return true;
        return false;
    }

    private static boolean deleted(Rec task) {
        return task.s("action").equals("D");
    }

    private static long end(Rec task) {
        return Math.max(task.date("start"), task.date("due"));
    }

    private Set<Integer> companies(Req r, String param) {
        Set<Integer> ids = new LinkedHashSet<>(r.ids(param));
        if (ids.isEmpty()) ids.addAll(store.roles(r.user).keySet());
        ids.retainAll(store.roles(r.user).keySet());
        return ids;
    }

    private String userName(int id) {
        Rec u = store.get("user", id);
        return u == null ? "" : u.s("name");
    }

    // ------------------------------------------------------------------ #23, #24, #25

    private Reply tasksOfUser(Req r) {
        Map<String, String> q = r.json();
        int company = parseInt(q.get("companyId"));
        boolean changes = q.containsKey("lastRequestDate");
        long from = parseLong(changes ? q.get("lastRequestDate") : q.get("startDate")), to = parseLong(q.get("finishDate"));
        StringBuilder ids = new StringBuilder(), actions = new StringBuilder(), dates = new StringBuilder();
        for (Rec t : store.all("task")) {
            if (t.i("company") != company || !store.inCompany(r.user, company) || !ofUser(t, r.user)) continue;
            boolean wanted = changes ? t.l("actionDate") >= from : !deleted(t) && t.date("start") <= to && end(t) >= from;
            if (!wanted) continue;
            String sep = ids.length() == 0 ? "" : ",";
            ids.append(sep).append(t.id());
            actions.append(sep).append('"').append(t.has("action") ? t.s("action") : "I").append('"');
            dates.append(sep).append(t.l("actionDate"));
        }
        String json = "{\"d\":{\"TaskId\":[" + ids + "],\"LastAction\":[" + actions + "],\"ActionDate\":[" + dates + "]}}";
        return new Reply(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static int parseInt(String s) {
        return (int) parseLong(s);
    }

    private static long parseLong(String s) {
        try {
            return s == null || s.isBlank() ? -1 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private Reply tasksById(Req r) {
        List<Integer> ids = r.ids("taskIds");
        int company = r.integer("companyId", -1);
        List<Rec> rows = new ArrayList<>();
        for (int id : ids) {
            Rec t = store.get("task", id);
            if (visible(t, r.user) && (company < 0 || t.i("company") == company)) rows.add(t);
        }
        return StubServer.rows("GetTasksNormalizedResponse", rows, r, (x, t) -> writeTask(x, t, r.user));
    }

    private void writeTask(Xml x, Rec t, Rec viewer) {
        Rec type = store.get("taskType", t.i("type"));
        x.open("TasksNormalizedDataResponse").code("Operator", t.has("action") ? t.s("action") : "I")
                .el("ActionDate", t.l("actionDate")).el("TaskId", t.id()).el("TaskNumber", t.i("number"))
                .el("TaskType", type == null ? "" : type.s("description"));
        Fields.write(x, t, Fields.TASK);
        boolean archivedForViewer = (',' + t.s("archivedFor") + ',').contains(',' + String.valueOf(viewer.id()) + ',');
        x.el("UserId", t.has("user") ? t.i("user") : t.i("owner")).el("WorkingTime", t.l("workingTime"))
                .el("HasComments", !t.kids("comment").isEmpty()).el("TaskArchivedForUser", archivedForViewer);
        x.open("TaskResources");
        for (Rec res : t.kids("resource")) {
            Rec device = res.has("device") ? store.get("device", res.i("device")) : null;
            Fields.write(x.open("TaskResourceNormalized").el("TaskId", t.id()), res, Fields.RESOURCE)
                    .el("UserName", res.has("user") ? userName(res.i("user")) : null)
                    .el("DeviceCode", device == null ? null : device.s("code")).close();
        }
        x.close().open("GeoAreaIds");
        for (Rec g : t.kids("area")) Fields.write(x.open("TaskGeoObject"), g, Fields.GEO).close();
        x.close().open("GeoEntityIds");
        for (Rec g : t.kids("entity")) Fields.write(x.open("TaskGeoObject"), g, Fields.GEO).close();
        x.close().open("WaypointsCoordinates");
        for (Rec w : t.kids("waypoint")) Fields.write(x.open("TaskWaypoint"), w, Fields.WAYPOINT).close();
        x.close().open("TaskDocTypesConfigurations");
        for (Rec c : t.kids("docTypeConfig")) Fields.write(x.open("TaskDocTypeConfigurationNormalized"), c, Fields.DOC_TYPE_CONFIG).close();
        x.close().open("TaskDocuments");
        for (Rec d : t.kids("document")) {
            // Like a server, every stored document has its answer id (a GUID), kept once given.
            if (!d.has("answerId")) d.set("answerId", java.util.UUID.randomUUID().toString());
            Fields.write(x.open("TaskDocumentNormalized"), d, Fields.DOCUMENT).close();
        }
        x.close().close();
    }

    private Reply taskIdentificators(Req r) {
        int device = r.integer("deviceId", -1), user = r.integer("userId", -1), company = r.integer("companyId", -1);
        long last = r.num("lastRequestDate", -1), start = r.num("startDate", -1), endDate = r.num("endDate", -1);
        List<Rec> rows = new ArrayList<>();
        for (Rec t : store.all("task")) {
            if (!visible(t, r.user) || company >= 0 && t.i("company") != company) continue;
            if (user >= 0 && t.kids("resource").stream().noneMatch(res -> res.i("user") == user) && t.i("owner") != user) continue;
            if (device >= 0 && t.kids("resource").stream().noneMatch(res -> res.has("device") && res.i("device") == device)) continue;
            if (last >= 0 && t.l("actionDate") < last) continue;
            if (start >= 0 && end(t) < start || endDate >= 0 && t.date("start") > endDate) continue;
            if (last < 0 && deleted(t)) continue;
            rows.add(t);
        }
        return StubServer.rows("GetTasksOfUserFromDateResponse", rows, r, (x, t) -> x.open("TasksNormalizedDataResponse")
                .el("TaskId", t.id()).code("Operator", t.has("action") ? t.s("action") : "I").close());
    }

    // ------------------------------------------------------------------ #26 UpdateTaskNormalized

    private Reply updateTask(Req r) {
        Element taskEl = Xml.child(r.soap, "task"), data = Xml.child(taskEl, "TaskData");
        if (data == null) return taskResult("Error", "The request has no task data.", 0, 0);
        String tz = Xml.text(r.soap, "timeZoneInfo", "UTC");
        String operator = Xml.code(taskEl, "Operator");
        long taskId = Xml.num(taskEl, "TaskId", Xml.num(data, "TaskId", 0));
        int company = (int) Xml.num(data, "CompanyId", 0);
        if (!store.inCompany(r.user, company)) return taskResult("Error", "The user does not belong to company " + company + ".", 0, 0);
        Rec t = taskId > 0 ? store.get("task", (int) taskId) : null;
        boolean create = t == null && (taskId <= 0 || "I".equals(operator));
        if (create) {
            t = new Rec("task").set("id", store.nextId("task")).set("number", nextNumber(company)).set("owner", r.user.id());
            store.all("task").add(t);
        } else {
            if (!visible(t, r.user)) return taskResult("Error", "Task " + taskId + " does not exist.", 0, 0);
            if (t.i("company") != company) return taskResult("Error", "Task " + taskId + " belongs to another company.", 0, 0);
        }
        if ("D".equals(operator)) {
            t.set("action", "D");
        } else {
            String oldStatus = t.s("status");
            Fields.read(data, t, Fields.TASK, store, tz);
            if (!t.has("owner")) t.set("owner", r.user.id());
            String archived = Xml.text(data, "TaskArchivedForUser");
            if (archived != null) setArchivedFor(t, r.user.id(), Boolean.parseBoolean(archived.trim()));
            readResources(data, t, tz);
            readList(data, "GeoAreaIds", "TaskGeoObject", t, "area", Fields.GEO, tz);
            readList(data, "GeoEntityIds", "TaskGeoObject", t, "entity", Fields.GEO, tz);
            readList(data, "WaypointsCoordinates", "TaskWaypoint", t, "waypoint", Fields.WAYPOINT, tz);
            readList(data, "TaskDocTypesConfigurations", "TaskDocTypeConfigurationNormalized", t, "docTypeConfig", Fields.DOC_TYPE_CONFIG, tz);
            readList(data, "TaskDocuments", "TaskDocumentNormalized", t, "document", Fields.DOCUMENT, tz);
            if (!t.s("status").equals(oldStatus)) {
                long when = t.date("statusChanged") > 0 ? t.date("statusChanged") : store.now();
                t.kids("history").add(new Rec("history").set("status", t.s("status")).set("date", when)
                        .set("user", r.user.id()).set("syncDate", store.now()));
            }
            t.set("action", create ? "I" : "U");
        }
        t.set("user", r.user.id()).set("actionDate", store.now());
        store.all("taskUpdate").add(new Rec("taskUpdate").set("task", t.id()).set("user", r.user.id())
                .set("operator", operator).set("date", store.now()));
        return taskResult("Success", null, t.id(), t.i("number"));
    }

    private int nextNumber(int company) {
        int max = company * 1000;
        for (Rec t : store.all("task")) if (t.i("company") == company) max = Math.max(max, t.i("number"));
        return max + 1;
    }

    private static void setArchivedFor(Rec t, int userId, boolean archived) {
        Set<String> ids = new LinkedHashSet<>(List.of(t.s("archivedFor").split(",")));
        ids.remove("");
        if (archived) ids.add(String.valueOf(userId));
        else ids.remove(String.valueOf(userId));
        t.set("archivedFor", String.join(",", ids));
    }

    private void readResources(Element data, Rec t, String tz) {
        Element list = Xml.child(data, "TaskResources");
        if (list == null) return;
        List<Rec> old = new ArrayList<>(t.kids("resource"));
        t.kids("resource").clear();
        for (Element e : Xml.children(list, "TaskResourceNormalized")) {
            Rec res = Fields.read(e, new Rec("resource"), Fields.RESOURCE, store, tz);
            Rec before = old.stream().filter(o -> res.i("id") > 0 && o.id() == res.i("id")).findFirst().orElse(null);
            if (res.i("id") <= 0) res.set("id", store.nextId("resource"));
            if (res.i("user") <= 0) res.set("user", null);
            if (res.i("device") <= 0) res.set("device", null);
            if (!res.has("statusChanged") && (before == null || !before.s("status").equals(res.s("status"))))
                res.set("statusChanged", store.now());
            else if (!res.has("statusChanged")) res.set("statusChanged", before.s("statusChanged"));
            t.kids("resource").add(res);
        }
    }

    private void readList(Element data, String listName, String itemName, Rec t, String kind, String[][] spec, String tz) {
        Element list = Xml.child(data, listName);
        if (list == null) return;
        t.kids(kind).clear();
        for (Element e : Xml.children(list, itemName)) {
            Rec item = Fields.read(e, new Rec(kind), spec, store, tz);
            if (item.i("id") <= 0) item.set("id", kind.equals("document") || kind.equals("docTypeConfig")
                    ? store.nextId(kind) : store.nextId("area", "entity", "waypoint"));
            t.kids(kind).add(item);
        }
    }

    private static Reply taskResult(String result, String message, int taskId, int number) {
        return Reply.soap(new Xml().open("UpdateTaskNormalizedResponse", "xmlns", "urn:ISrvGtiTeamSet")
                .open("UpdateTaskNormalizedResult").el("Result", result).el("ResultMessage", message)
                .el("TaskId", taskId).el("TaskNumber", number));
    }

    // ------------------------------------------------------------------ #27, #28 comments

    private Reply addComment(Req r) {
        Rec t = store.get("task", (int) Xml.num(r.soap, "taskId", 0));
        Xml x = new Xml().open("AddTaskResourceCommentResponse", "xmlns", "urn:ISrvGtiTeamSet").open("AddTaskResourceCommentResult");
        if (!visible(t, r.user) || deleted(t)) return Reply.soap(x.el("Result", "Error").el("ResultMessage", "The task does not exist."));
        long written = Xml.num(r.soap, "writeTimeEpoch", 0);
        Rec c = new Rec("comment").set("id", store.nextId("comment")).set("user", r.user.id())
                .set("date", written > 0 ? written : store.now()).set("syncDate", store.now())
                .set("text", Xml.text(r.soap, "commentText", "")).set("original", Xml.text(r.soap, "commentTextOriginal", null))
                .set("origin", Xml.text(r.soap, "origin", "M"));
        for (Element tag : Xml.children(Xml.child(r.soap, "commentTags"), "ResourcesCommentTag"))
            c.kids("tag").add(Fields.read(tag, new Rec("tag"), Fields.COMMENT_TAG, store, "UTC"));
        t.kids("comment").add(c);
        t.set("action", "U").set("actionDate", store.now());
        return Reply.soap(x.el("Result", "Success").el("ResultMessage", null));
    }

    private Reply comments(Req r) {
        Rec t = store.get("task", r.integer("taskId", 0));
        long from = r.num("fromDateEpoch", 0);
        List<Rec> rows = new ArrayList<>();
        if (visible(t, r.user)) for (Rec c : t.kids("comment")) if (from <= 0 || syncDate(c) >= from) rows.add(c);
        rows.sort(Comparator.comparingLong(c -> c.l("date")));
        return StubServer.rows("GetTaskResourceCommentsResponse", rows, r, (x, c) -> {
            Rec u = store.get("user", c.i("user"));
            x.open("ResourceComment").el("TaskResourceCommentId", c.id()).el("InsertedUserId", c.i("user"))
                    .el("UserName", u == null ? "" : u.s("name")).el("UserLogin", u == null ? "" : u.s("login"))
                    .el("UserEmail", u == null ? "" : u.s("email")).el("TaskResourceCommentText", c.s("text"))
                    .el("TaskResourceCommentOriginalText", c.has("original") ? c.s("original") : c.s("text"))
                    .el("InsertedDateEpoch", c.l("date")).open("TaskResourceCommentTags");
            for (Rec tag : c.kids("tag")) Fields.write(x.open("ResourcesCommentTag"), tag, Fields.COMMENT_TAG).close();
            x.close().close();
        });
    }

    private static long syncDate(Rec r) {
        return r.has("syncDate") ? r.l("syncDate") : r.l("date");
    }

    // ------------------------------------------------------------------ #29, #30 task types

    private Reply taskTypes(Req r) {
        Set<Integer> companies = companies(r, "companyIds");
        long since = r.num("startDate", 0);
        List<Rec> rows = new ArrayList<>();
        for (Rec tt : store.all("taskType"))
            if (companies.contains(tt.i("company")) && (since <= 0 || tt.l("lastUpdated") >= since)) rows.add(tt);
        return StubServer.rows("GetTaskTypesToSynchronizeResponse", rows, r, (x, tt) -> {
            Rec folder = store.get("folder", tt.i("container"));
            x.open("TasksTypesToSynchronize").el("TaskTypeId", tt.id()).el("TaskTypeNumber", tt.i("number"))
                    .el("CompanyId", tt.i("company")).el("Description", tt.s("description")).el("EstimatedTime", tt.i("estimatedTime"))
                    .el("Priority", tt.has("priority") ? tt.i("priority") : 1).el("AllDayTask", tt.b("allDay"))
                    .code("Origin", tt.has("origin") ? tt.s("origin") : "W").el("Notes", tt.s("notes"))
                    .el("TaskTypeColor", tt.s("color")).el("ContainerId", tt.has("container") ? tt.i("container") : null)
                    .el("Container", folder == null ? null : folder.s("description")).el("ResourceImageSmall", tt.s("imageSmall"))
                    .el("IsWorkWorder", tt.b("workOrder")).el("IsEnabled", tt.bt("enabled"))
                    .code("Action", tt.has("action") ? tt.s("action") : "I").close();
        });
    }

    private Reply docTypeConfigurations(Req r) {
        Set<Integer> companies = companies(r, "companyIds");
        List<Integer> types = r.ids("taskTypeIds");
        List<Rec> rows = new ArrayList<>();
        for (Rec tt : store.all("taskType")) {
            if (!companies.contains(tt.i("company")) || !types.isEmpty() && !types.contains(tt.id())) continue;
            for (Rec c : tt.kids("docTypeConfig")) {
                Rec row = new Rec("row").set("taskType", tt.id()).set("lastUpdatedUser", tt.s("lastUpdatedUser"))
                        .set("lastUpdated", tt.s("lastUpdated"));
                row.kids("c").add(c);
                rows.add(row);
            }
        }
        return StubServer.rows("GetTaskTypeDocumentTypeConfigurationResponse", rows, r, (x, row) -> {
            Rec c = row.kids("c").get(0);
            Rec device = c.has("device") ? store.get("device", c.i("device")) : null;
            x.open("DocumentTypeConfiguration").el("DocTypeConfigurationId", c.id()).el("ForeignKeyId", row.i("taskType"))
                    .el("DocTypeId", c.i("docType")).el("DocTypeName", c.s("docTypeName")).el("DocTypeCode", c.s("docTypeCode"))
                    .el("DocTypeShortName", c.s("docTypeShortName")).el("IsEnabled", c.bt("enabled")).el("IsRequired", c.b("required"))
                    .el("ConfigurationType", c.s("configurationType")).el("ConfigurationTypeForGrid", c.s("configurationType"))
                    .code("TaskStatus", c.s("taskStatus")).code("TaskUserStatus", c.s("taskUserStatus"))
                    .el("UserId", c.has("user") ? c.i("user") : null).el("UserName", c.has("user") ? userName(c.i("user")) : null)
                    .el("DeviceId", device == null ? null : device.id()).el("DeviceCode", device == null ? null : device.s("code"))
                    .el("LastUpdatedUserId", row.s("lastUpdatedUser"))
                    .el("LastUpdatedDate", row.has("lastUpdated") ? Instant.ofEpochSecond(row.l("lastUpdated")).toString() : null)
                    .el("StatusForGrid", c.s("taskStatus")).close();
        });
    }

    // ------------------------------------------------------------------ #31 status history

    private Reply statusHistory(Req r) {
        Set<Integer> companies = companies(r, "companyIds");
        long since = r.num("lastRequestDateUtcEpoch", -1);
        List<Rec[]> pairs = new ArrayList<>();
        for (Rec t : store.all("task"))
            if (companies.contains(t.i("company")))
                for (Rec h : t.kids("history")) if (since <= 0 || syncDate(h) >= since) pairs.add(new Rec[]{t, h});
        pairs.sort(Comparator.comparingLong((Rec[] p) -> syncDate(p[1])).thenComparingInt(p -> p[0].id()));
        List<Rec> rows = new ArrayList<>();
        for (Rec[] p : pairs) rows.add(new Rec("row").set("task", p[0].id()).set("company", p[0].i("company"))
                .set("status", p[1].s("status")).set("date", p[1].l("date")).set("user", p[1].i("user")));
        return StubServer.rows("GetTasksStatusChangeHistoryResponse", rows, r, (x, h) -> x.open("TasksStatusChangeHistory")
                .el("TaskId", h.i("task")).code("TaskStatus", h.s("status")).el("ActionDateAsEpoch", h.l("date"))
                .el("ActionUserId", h.i("user")).el("ActionUserName", userName(h.i("user"))).el("CompanyId", h.i("company")).close());
    }

    // ------------------------------------------------------------------ #32 - #35 digital objects and files

    private Reply digitalObjects(Req r) {
        Set<Integer> companies = companies(r, "companyIds");
        Set<String> scopes = new LinkedHashSet<>();
        for (String s : r.param("scopes").split(",")) if (!s.isBlank()) scopes.add(s.trim().toLowerCase(Locale.ROOT));
        long since = r.num("lastRequestDateUtcEpoch", -1);
        List<Rec> rows = new ArrayList<>();
        for (Rec o : store.all("digitalObject"))
            if (companies.contains(o.i("company")) && (scopes.isEmpty() || scopes.contains(o.s("source").toLowerCase(Locale.ROOT)))
                    && (since <= 0 || o.l("lastUpdated") >= since)) rows.add(o);
        return StubServer.rows("GetDigitalObjectsToSynchronizeResponse", rows, r, (x, o) -> {
            int size;
            try {
                size = store.content(o).length;
            } catch (Exception e) {
                size = 0;
            }
            x.open("DigitalObjectsToSynchronize").el("DigitalObjectId", o.id()).el("DigitalObjectType", o.s("type"))
                    .el("Name", o.s("name")).el("MimeType", o.s("mime")).el("Size", size).el("Notes", o.s("notes"))
                    .el("Source", o.s("source")).el("LinkExternalEntityId", o.i("link")).el("CompanyId", o.i("company"))
                    .el("LastChangeUser", o.s("lastChangeUser")).el("LastUpdatedDateAsEpoch", o.l("lastUpdated")).close();
        });
    }

    private Reply download(Req r) throws Exception {
        Rec o = store.get("digitalObject", r.integer("objectId", 0));
        if (o == null || !store.inCompany(r.user, o.i("company"))) return Reply.status(404, "No such document");
        Reply reply = new Reply(200, o.has("mime") ? o.s("mime") : "application/octet-stream", store.content(o));
        reply.headers.put("Content-Disposition", "attachment; filename=\"" + o.s("name").replace("\"", "") + "\"");
        return reply;
    }

    private Reply upload(Req r) {
        int company = r.integer("companyId", 0);
        Xml x = StubServer.object("FileUploadResult");
        if (company <= 0) company = store.roles(r.user).keySet().stream().findFirst().orElse(0);
        if (!store.inCompany(r.user, company))
            return Reply.xml(x.el("Success", false).el("FileUploadId", 0).el("Message", "The user does not belong to company " + company + "."));
        if (r.param("fileName").isEmpty() || r.body.length == 0)
            return Reply.xml(x.el("Success", false).el("FileUploadId", 0).el("Message", "No file name or no content was sent."));
        String mime = r.contentType.isEmpty() ? "application/octet-stream" : r.contentType.split(";")[0].trim();
        Rec up = new Rec("upload").set("id", store.nextId("upload")).set("company", company).set("user", r.user.id())
                .set("fileName", r.param("fileName")).set("notes", r.param("notes")).set("parent", r.param("parentId"))
                .set("mimeType", mime).set("base64", Base64.getEncoder().encodeToString(r.body)).set("date", store.now());
        store.all("upload").add(up);
        return Reply.xml(x.el("Success", true).el("FileUploadId", up.id()).el("Message", null));
    }

    private Reply associate(Req r) {
        Rec up = store.get("upload", r.integer("quatenusImageId", 0));
        String type = r.param("objectType").toUpperCase(Locale.ROOT);
        int objectId = r.integer("objectId", 0);
        Xml x = StubServer.object("FileAssociatorResult");
        if (up == null || !store.inCompany(r.user, up.i("company")))
            return Reply.xml(x.el("Status", false).el("StatusDetail", "Unknown FileUploadId " + r.param("quatenusImageId") + ".").el("DigitalObjectId", 0));
        if (up.has("digitalObject") && up.s("associatedTo").equals(type + ":" + objectId))
            return Reply.xml(x.el("Status", true).el("StatusDetail", null).el("DigitalObjectId", up.i("digitalObject")));
        String source;
        int company;
        switch (type) {
            case "TS": case "TA": {
                Rec t = store.get("task", objectId);
                if (!visible(t, r.user)) return associateError(x, "Unknown task " + objectId + ".");
                source = "Task";
                company = t.i("company");
                break;
            }
            case "TG": {
                Rec t = taskOfGeoObject(objectId);
                if (!visible(t, r.user)) return associateError(x, "Unknown task geo object " + objectId + ".");
                source = "TaskGeoObject";
                company = t.i("company");
                break;
            }
            case "GA": case "GO": {
                Rec g = store.get(type.equals("GA") ? "geoArea" : "geoObject", objectId);
                if (g == null || !store.inCompany(r.user, g.i("company"))) return associateError(x, "Unknown geo object " + objectId + ".");
                g.set("photoBase64", up.s("base64")).set("image", up.s("fileName")).set("lastUpdated", store.now()).set("action", "U");
                source = type.equals("GA") ? "GeoArea" : "GeoObject";
                company = g.i("company");
                break;
            }
            default:
                return associateError(x, "Unknown object type " + type + ".");
        }
        String name = up.s("fileName");
        Rec o = new Rec("digitalObject").set("id", store.nextId("digitalObject")).set("company", company)
                .set("type", name.contains(".") ? name.substring(name.lastIndexOf('.')) : "unknown").set("name", name)
                .set("mime", up.s("mimeType")).set("notes", up.s("notes")).set("source", source).set("link", objectId)
                .set("lastChangeUser", r.user.s("login")).set("lastUpdated", store.now()).set("base64", up.s("base64"))
                .set("localImageId", r.param("localImageId"));
        store.all("digitalObject").add(o);
        up.set("digitalObject", o.id()).set("associatedTo", type + ":" + objectId);
        return Reply.xml(x.el("Status", true).el("StatusDetail", null).el("DigitalObjectId", o.id()));
    }

    private static Reply associateError(Xml x, String detail) {
        return Reply.xml(x.el("Status", false).el("StatusDetail", detail).el("DigitalObjectId", 0));
    }

    private Rec taskOfGeoObject(int taskGeoObjectId) {
        for (Rec t : store.all("task"))
            for (String kind : List.of("area", "entity", "waypoint"))
                for (Rec g : t.kids(kind)) if (g.id() == taskGeoObjectId) return t;
        return null;
    }
}
