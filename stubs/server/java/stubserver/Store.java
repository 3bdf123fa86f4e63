// Local replacement of the app's web server, for development and tests: the in-memory data, loaded
// from the data file (stubs/server/data.xml) at start. Writes change it in memory only.
package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class Store {
    private final Map<String, List<Rec>> tables = new LinkedHashMap<>();
    private final Map<String, Integer> lastIds = new HashMap<>();
    private final Path baseDir;

    private Store(Path baseDir) {
        this.baseDir = baseDir;
    }

    /**
     * Reads the data file: every child of the root element is a record, its attributes its fields, its
     * child elements its child records and its text the field "text". Date values may be written as
     * epoch seconds, ISO dates (2024-06-10T09:00:00Z) or relative to the start of the server:
     * "now", "now-2h", "today 09:00", "today+1 14:30", "today-7" (days, hours "h" or minutes "m"; UTC).
     */
    public static Store load(Path file) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newDefaultInstance();
        Element root = f.newDocumentBuilder().parse(file.toFile()).getDocumentElement();
        Store store = new Store(file.toAbsolutePath().getParent());
        long now = System.currentTimeMillis() / 1000;
        for (Element e : Xml.children(root, null)) {
            store.all(e.getTagName()).add(read(e, now));
        }
        return store;
    }

    private static Rec read(Element e, long now) {
        Rec r = new Rec(e.getTagName());
        for (int i = 0; i < e.getAttributes().getLength(); i++) {
            Node a = e.getAttributes().item(i);
            r.set(a.getNodeName(), dateOrText(a.getNodeValue(), now));
        }
        StringBuilder text = new StringBuilder();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) r.kids(((Element) n).getTagName()).add(read((Element) n, now));
            else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) text.append(n.getNodeValue());
        }
        if (!text.toString().isBlank()) r.set("text", text.toString().strip());
        return r;
    }

    private static final Pattern RELATIVE = Pattern.compile("(today|now)((?:[+-]\\d+[dhm]?)*)(?:\\s+(\\d{1,2}):(\\d{2}))?");
    private static final Pattern STEP = Pattern.compile("([+-]\\d+)([dhm]?)");
    private static final Pattern ISO = Pattern.compile("\\d{4}-\\d\\d-\\d\\d(T\\d\\d:\\d\\d(:\\d\\d)?Z?)?");

    static String dateOrText(String v, long now) {
        String t = v.trim();
        Matcher m = RELATIVE.matcher(t);
        if (m.matches()) {
            long epoch = m.group(1).equals("now") ? now : now - Math.floorMod(now, 86400L);
            Matcher step = STEP.matcher(m.group(2));
            while (step.find()) {
                long n = Long.parseLong(step.group(1));
                epoch += n * (step.group(2).equals("h") ? 3600 : step.group(2).equals("m") ? 60 : 86400);
            }
            if (m.group(3) != null) epoch += Integer.parseInt(m.group(3)) * 3600L + Integer.parseInt(m.group(4)) * 60L;
            return String.valueOf(epoch);
        }
        if (ISO.matcher(t).matches()) {
            String s = t.endsWith("Z") ? t.substring(0, t.length() - 1) : t;
            LocalDateTime ldt = s.length() == 10 ? LocalDate.parse(s).atStartOfDay() : LocalDateTime.parse(s);
            return String.valueOf(ldt.toEpochSecond(ZoneOffset.UTC));
        }
        return v;
    }

    // ------------------------------------------------------------------ tables and ids

    /** The records of one kind (a live, modifiable list). */
    public List<Rec> all(String kind) {
        return tables.computeIfAbsent(kind, k -> new ArrayList<>());
    }

    public Rec get(String kind, int id) {
        for (Rec r : all(kind)) if (r.id() == id) return r;
        return null;
    }

    /** A new id for a record of these kinds (one id space): above every id used by them, nested records too. */
    public synchronized int nextId(String... kinds) {
        String key = String.join(",", kinds);
        int last = lastIds.computeIfAbsent(key, k -> {
            int[] max = {0};
            tables.values().forEach(list -> list.forEach(r -> maxId(r, List.of(kinds), max)));
            return max[0];
        });
        lastIds.put(key, last + 1);
        return last + 1;
    }

    private static void maxId(Rec r, List<String> kinds, int[] max) {
        if (kinds.contains(r.kind) && r.has("id")) max[0] = Math.max(max[0], r.id());
        for (List<Rec> kids : r.kidLists()) kids.forEach(c -> maxId(c, kinds, max));
    }

    public long now() {
        return System.currentTimeMillis() / 1000;
    }

    // ------------------------------------------------------------------ users and companies

    public Rec userByLogin(String login) {
        for (Rec u : all("user")) if (u.s("login").equalsIgnoreCase(login.trim())) return u;
        return null;
    }

    /** The user's companies with the user's role in each (S, A, M, U, G or I), from companies="3:U,4:A". */
    public Map<Integer, String> roles(Rec user) {
        Map<Integer, String> roles = new LinkedHashMap<>();
        if (user == null) return roles;
        for (String part : user.s("companies").split(",")) {
            if (part.isBlank()) continue;
            String[] p = part.trim().split(":");
            roles.put(Integer.parseInt(p[0]), p.length > 1 ? p[1] : "U");
        }
        return roles;
    }

    public boolean inCompany(Rec user, int companyId) {
        return roles(user).containsKey(companyId);
    }

    public boolean shareCompany(Rec a, Rec b) {
        for (int c : roles(a).keySet()) if (inCompany(b, c)) return true;
        return false;
    }

    /** The device a user carries (device with user="id"), or null. */
    public Rec deviceOfUser(Rec user) {
        for (Rec d : all("device")) if (d.i("user") == user.id()) return d;
        return null;
    }

    // ------------------------------------------------------------------ time zones

    /** The zone of a Windows time zone id listed in the data (its iana field), of an IANA id, or UTC. */
    public ZoneId zone(String id) {
        String name = id == null ? "" : id.trim();
        for (Rec tz : all("timeZone")) if (tz.s("id").equalsIgnoreCase(name)) return ZoneId.of(tz.s("iana"));
        try {
            return name.isEmpty() ? ZoneOffset.UTC : ZoneId.of(name);
        } catch (Exception e) {
            return ZoneOffset.UTC;
        }
    }

    /** Converts a wall-clock epoch of a zone to a UTC epoch; -1 and 0 stay as they are. */
    public long toUtc(long localEpoch, String zoneId) {
        if (localEpoch <= 0) return localEpoch;
        LocalDateTime wall = LocalDateTime.ofEpochSecond(localEpoch, 0, ZoneOffset.UTC);
        return wall.atZone(zone(zoneId)).toEpochSecond();
    }

    // ------------------------------------------------------------------ binary content

    /** The photo of a record: the file named by photoFile (next to the data file), a square of photoColor, or an uploaded one. */
    public byte[] photo(Rec r) throws IOException {
        if (r.has("photoBase64")) return Base64.getDecoder().decode(r.s("photoBase64"));
        if (r.has("photoFile")) return Files.readAllBytes(baseDir.resolve(r.s("photoFile")));
        if (!r.has("photoColor")) return null;
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        var g = img.createGraphics();
        g.setColor(Color.decode(r.s("photoColor")));
        g.fillRect(0, 0, 48, 48);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** The bytes of a digital object: its base64 field, the file named by its file field, or its text. */
    public byte[] content(Rec r) throws IOException {
        if (r.has("base64")) return Base64.getDecoder().decode(r.s("base64"));
        if (r.has("file")) return Files.readAllBytes(baseDir.resolve(r.s("file")));
        return r.s("text").getBytes(StandardCharsets.UTF_8);
    }
}
