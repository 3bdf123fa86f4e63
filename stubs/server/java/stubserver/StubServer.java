// Local replacement of the app's web server, for development and tests: the HTTP front (127.0.0.1
// only), the router from paths to handlers, the session tokens, and the comm server that records
// event GETs on a second port. Start it with Main (stubs/server/run) or in-process with
// StubServer.start(data, port, commPort).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.w3c.dom.Element;

public final class StubServer {
    static final String NS = "http://schemas.datacontract.org/2004/07/Sinfic.Quatenus.QDats.DataContracts";
    static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    /** The fault for a bad SOAP token; "FailedAuthentication" starts at character 186, as QuatenusNewUserStateWriter reads it. */
    static final String FAILED_AUTHENTICATION_FAULT = "<s:Envelope xmlns:s=\"" + SOAP_NS + "\"><s:Body><s:Fault>"
            + "<faultcode xmlns:a=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\">a:FailedAuthentication</faultcode>"
            + "<faultstring xml:lang=\"en-US\">FailedAuthentication</faultstring></s:Fault></s:Body></s:Envelope>";

    /** How a route checks the caller. */
    enum Auth { NONE, TOKEN, SOAP, JSON }

    interface Handler {
        Reply handle(Req r) throws Exception;
    }

    private record Route(Auth auth, Handler handler) {
    }

    private final Store store;
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final Map<String, Map<String, Handler>> soapOperations = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new ConcurrentHashMap<>();
    private final List<Map<String, String>> commEvents = Collections.synchronizedList(new ArrayList<>());
    private final List<String> requestLog = Collections.synchronizedList(new ArrayList<>());
    private final List<Rec> outbox = Collections.synchronizedList(new ArrayList<>());
    private HttpServer http;
    private HttpServer comm;
    private ExecutorService executor;
    private boolean verbose;

    private StubServer(Store store) {
        this.store = store;
        new SessionApi(this).register();
        new TaskApi(this).register();
        new TeamApi(this).register();
    }

    /**
     * Loads the data file and starts both servers on 127.0.0.1.
     *
     * @param port     port of the web server, 0 for a free one
     * @param commPort port of the comm server, 0 for a free one
     */
    public static StubServer start(Path data, int port, int commPort) throws Exception {
        StubServer s = new StubServer(Store.load(data));
        s.executor = Executors.newFixedThreadPool(8);
        InetAddress local = InetAddress.getByName("127.0.0.1");
        s.http = HttpServer.create(new InetSocketAddress(local, port), 50);
        s.http.createContext("/", s::serve);
        s.http.setExecutor(s.executor);
        s.comm = HttpServer.create(new InetSocketAddress(local, commPort), 50);
        s.comm.createContext("/", s::serveComm);
        s.comm.setExecutor(s.executor);
        s.http.start();
        s.comm.start();
        return s;
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (comm != null) comm.stop(0);
        if (executor != null) executor.shutdownNow();
    }

    // ------------------------------------------------------------------ API for tests and Main

    /** The base URL of the web server, e.g. http://127.0.0.1:8080 (the app's "url" preference). */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The comm server's address without port, as the server settings give it. */
    public String getCommServer() {
        return "http://127.0.0.1";
    }

    public int getCommPort() {
        return comm.getAddress().getPort();
    }

    /**
     * The data, live: tables by kind, as in the data file ("user", "task", "digitalObject", ...) plus what calls
     * recorded ("taskUpdate", "userState", "upload", "messageOperation", "connectionClosed", "crashReport",
     * "licensingRequest", "firebaseConnection", "passwordChange"). Hold its lock (synchronized) while the server runs.
     */
    public Store getStore() {
        return store;
    }

    /** Every GET the comm server received, in order: its query parameters, plus "_path" and "_time" (epoch seconds). */
    public List<Map<String, String>> getCommEvents() {
        synchronized (commEvents) {
            return new ArrayList<>(commEvents);
        }
    }

    /** Every request the web server received, as "METHOD /path" (query left out). */
    public List<String> getRequestLog() {
        synchronized (requestLog) {
            return new ArrayList<>(requestLog);
        }
    }

    /** Files received by the upload call (kind "upload": id, company, user, fileName, notes, mimeType, base64, date, and once associated digitalObject, associatedTo). */
    public List<Rec> getUploadedFiles() {
        return snapshot("upload");
    }

    /** Tasks changed by UpdateTaskNormalized, in the order of the calls (the same task may appear more than once). */
    public List<Rec> getUpdatedTasks() {
        List<Rec> list = new ArrayList<>();
        synchronized (store) {
            for (Rec u : store.all("taskUpdate")) list.add(store.get("task", u.i("task")));
        }
        return list;
    }

    public Rec getTask(int taskId) {
        synchronized (store) {
            return store.get("task", taskId);
        }
    }

    /** Users' states: those of the data file, then those set by SetUserState (kind "userState": id, user, config, start, notes, lat, lon, sentBy, received). */
    public List<Rec> getUserStates() {
        return snapshot("userState");
    }

    /** Message read receipts and deletions received (kind "messageOperation": message, user, operation, date). */
    public List<Rec> getMessageOperations() {
        return snapshot("messageOperation");
    }

    /** What the server "sent" to users: password-change codes and recovered passwords (user, method, address, text). */
    public List<Rec> getOutbox() {
        synchronized (outbox) {
            return new ArrayList<>(outbox);
        }
    }

    /** Issues a token for a user, as a successful login does. */
    public String issueToken(int userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userId);
        return token;
    }

    /** Makes every token issued so far invalid (the next call with one gets 403 or the FailedAuthentication fault). */
    public void invalidateTokens() {
        tokens.clear();
    }

    /** Prints each request to stdout. */
    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    private List<Rec> snapshot(String kind) {
        synchronized (store) {
            return new ArrayList<>(store.all(kind));
        }
    }

    // ------------------------------------------------------------------ routing

    void route(String path, Auth auth, Handler handler) {
        routes.put(key(path), new Route(auth, handler));
    }

    /** A SOAP 1.1 endpoint: the operation is the first element in the Body (its local name). */
    void soap(String path, String operation, Handler handler) {
        soapOperations.computeIfAbsent(key(path), k -> {
            routes.put(k, new Route(Auth.SOAP, r -> {
                Handler h = soapOperations.get(k).get(r.soapOperation.toLowerCase(Locale.ROOT));
                return h != null ? h.handle(r) : Reply.fault("s:Client", "Unknown operation " + r.soapOperation);
            }));
            return new LinkedHashMap<>();
        }).put(operation.toLowerCase(Locale.ROOT), handler);
    }

    private static String key(String path) {
        String p = path.toLowerCase(Locale.ROOT).replaceAll("/{2,}", "/");
        while (p.length() > 1 && p.endsWith("/")) p = p.substring(0, p.length() - 1);
        return p;
    }

    Integer userOfToken(String token) {
        return token == null ? null : tokens.get(token.trim());
    }

    void send(Rec user, String method, String address, String text) {
        Rec m = new Rec("sent").set("user", user.id()).set("login", user.s("login")).set("method", method)
                .set("address", address).set("text", text).set("date", store.now());
        outbox.add(m);
        System.out.println("[stub-server] to " + user.s("login") + " by " + method + " (" + address + "): " + text);
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            Req r = new Req(this, ex, body);
            requestLog.add(ex.getRequestMethod() + " " + r.path);
            Route route = routes.get(key(r.path));
            if (route == null) {
                reply = Reply.status(404, "No service at " + r.path);
            } else {
                synchronized (store) {
                    reply = authenticate(route.auth, r);
                    if (reply == null) reply = route.handler.handle(r);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.status(500, String.valueOf(e));
        }
        if (verbose) System.out.println("[stub-server] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + reply.status);
        write(ex, reply);
    }

    /** Null when the caller may go on, else the refusal. */
    private Reply authenticate(Auth auth, Req r) throws Exception {
        switch (auth) {
            case TOKEN:
                return r.login(r.param("token")) ? null : Reply.status(403, "Invalid or expired token");
            case JSON:
                return r.login(r.json().get("token")) ? null : Reply.status(403, "Invalid or expired token");
            case SOAP:
                Element op;
                try {
                    op = Xml.child(Xml.child(Xml.parse(r.body), "Body"), null);
                } catch (Exception e) {
                    return Reply.fault("s:Client", "The request is not a SOAP envelope: " + e.getMessage());
                }
                if (op == null) return Reply.fault("s:Client", "The SOAP Body is empty");
                r.soap = op;
                r.soapOperation = Xml.name(op);
                return r.login(Xml.text(op, "token")) ? null : new Reply(500, "text/xml; charset=utf-8",
                        FAILED_AUTHENTICATION_FAULT.getBytes(StandardCharsets.UTF_8));
            default:
                return null;
        }
    }

    private void serveComm(HttpExchange ex) throws IOException {
        String raw = ex.getRequestURI().toString();
        Map<String, String> event = new LinkedHashMap<>(Req.parseQuery(raw.contains("?") ? raw.substring(raw.indexOf('?') + 1) : null));
        event.put("_path", raw.contains("?") ? raw.substring(0, raw.indexOf('?')) : raw);
        event.put("_time", String.valueOf(store.now()));
        ex.getRequestBody().readAllBytes();
        commEvents.add(event);
        if (verbose) System.out.println("[stub-comm] " + ex.getRequestURI());
        write(ex, Reply.status(200, "OK"));
    }

    private static void write(HttpExchange ex, Reply reply) throws IOException {
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        reply.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    // ------------------------------------------------------------------ request and reply

    /** One request: lower-cased path, query (and form body) parameters by lower-cased name, body, and the caller. */
    static final class Req {
        final StubServer server;
        final String method;
        final String path;
        final String host;
        final Map<String, String> params = new LinkedHashMap<>();
        final byte[] body;
        final String contentType;
        Rec user;
        Element soap;
        String soapOperation;
        private Map<String, String> json;

        Req(StubServer server, HttpExchange ex, byte[] body) {
            this.server = server;
            this.method = ex.getRequestMethod();
            String raw = ex.getRequestURI().toString();   // not getPath(): "//x/y" would be read as host x
            this.path = URLDecoder.decode(raw.contains("?") ? raw.substring(0, raw.indexOf('?')) : raw, StandardCharsets.UTF_8);
            this.body = body;
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            this.contentType = ct == null ? "" : ct;
            String h = ex.getRequestHeaders().getFirst("Host");
            this.host = h != null ? h : "127.0.0.1:" + server.getPort();
            parseQuery(raw.contains("?") ? raw.substring(raw.indexOf('?') + 1) : null).forEach((k, v) -> params.put(k.toLowerCase(Locale.ROOT), v));
            if (contentType.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded"))
                parseQuery(new String(body, StandardCharsets.UTF_8)).forEach((k, v) -> params.putIfAbsent(k.toLowerCase(Locale.ROOT), v));
        }

        static Map<String, String> parseQuery(String raw) {
            Map<String, String> map = new LinkedHashMap<>();
            if (raw == null || raw.isEmpty()) return map;
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(decode(k), decode(v));
            }
            return map;
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return s;
            }
        }

        boolean login(String token) {
            Integer id = server.userOfToken(token);
            user = id == null ? null : server.store.get("user", id);
            return user != null;
        }

        /** A parameter, "" when absent (names are case-insensitive). */
        String param(String name) {
            String v = params.get(name.toLowerCase(Locale.ROOT));
            return v == null ? "" : v.trim();
        }

        long num(String name, long dflt) {
            String v = param(name);
            try {
                return v.isEmpty() ? dflt : Long.parseLong(v);
            } catch (NumberFormatException e) {
                return dflt;
            }
        }

        int integer(String name, int dflt) {
            return (int) num(name, dflt);
        }

        boolean flag(String name) {
            return param(name).equalsIgnoreCase("true");
        }

        /** A comma-separated list of ids; empty when absent. */
        List<Integer> ids(String name) {
            List<Integer> ids = new ArrayList<>();
            for (String p : param(name).split(",")) if (p.trim().matches("-?\\d+")) ids.add(Integer.parseInt(p.trim()));
            return ids;
        }

        /** The rows of the requested page (currentPage from 1, pageSize); all rows when no page size is given. */
        <T> List<T> page(List<T> all) {
            int size = integer("pageSize", 0);
            if (size <= 0) return all;
            int from = (Math.max(1, integer("currentPage", 1)) - 1) * size;
            return from >= all.size() ? List.of() : all.subList(from, Math.min(all.size(), from + size));
        }

        /** The body as a flat JSON object of strings and numbers. */
        Map<String, String> json() {
            if (json == null) {
                json = new LinkedHashMap<>();
                Matcher m = JSON_MEMBER.matcher(new String(body, StandardCharsets.UTF_8));
                while (m.find()) json.put(m.group(1), m.group(3) != null ? m.group(3).replace("\\\"", "\"").replace("\\\\", "\\") : m.group(2));
            }
            return json;
        }

        private static final Pattern JSON_MEMBER = Pattern.compile("\"(\\w+)\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[-\\w.]+)");
    }

    static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply xml(Object xml) {
            return new Reply(200, "text/xml; charset=utf-8", xml.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Reply status(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        /** A SOAP reply: the operation's XxxResponse element inside the envelope. */
        static Reply soap(Object responseElement) {
            return xml("<s:Envelope xmlns:s=\"" + SOAP_NS + "\"><s:Body>" + responseElement + "</s:Body></s:Envelope>");
        }

        static Reply fault(String code, String text) {
            return new Reply(500, "text/xml; charset=utf-8", ("<s:Envelope xmlns:s=\"" + SOAP_NS + "\"><s:Body><s:Fault><faultcode>"
                    + code + "</faultcode><faultstring xml:lang=\"en-US\">" + Xml.esc(text)
                    + "</faultstring></s:Fault></s:Body></s:Envelope>").getBytes(StandardCharsets.UTF_8));
        }
    }

    // ------------------------------------------------------------------ reply helpers for the APIs

    /** A list reply: root element, the page's rows inside Rows, then TotalRows (all rows). */
    static Reply rows(String root, List<Rec> all, Req r, java.util.function.BiConsumer<Xml, Rec> row) {
        Xml x = new Xml().open(root, "xmlns", NS, "xmlns:i", "http://www.w3.org/2001/XMLSchema-instance").open("Rows");
        for (Rec rec : r.page(all)) row.accept(x, rec);
        return Reply.xml(x.close().el("TotalRows", all.size()));
    }

    /** A single-object reply with the data-contract namespace on its root. */
    static Xml object(String root) {
        return new Xml().open(root, "xmlns", NS, "xmlns:i", "http://www.w3.org/2001/XMLSchema-instance");
    }
}
