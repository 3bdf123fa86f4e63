// Local replacement of the app's web server, for development and tests: one record of the data file
// (a user, a task, a resource of a task, ...). Fields are the element's attributes, kept as text;
// child elements are child records grouped by element name.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Rec {
    public final String kind;
    private final Map<String, String> fields = new LinkedHashMap<>();
    private final Map<String, List<Rec>> kids = new LinkedHashMap<>();

    public Rec(String kind) {
        this.kind = kind;
    }

    /** The field as text; "" when absent. */
    public String s(String name) {
        String v = fields.get(name);
        return v == null ? "" : v;
    }

    public boolean has(String name) {
        String v = fields.get(name);
        return v != null && !v.isEmpty();
    }

    public int i(String name) {
        return has(name) ? Integer.parseInt(s(name).trim()) : 0;
    }

    public long l(String name) {
        return has(name) ? Long.parseLong(s(name).trim()) : 0L;
    }

    /** Epoch seconds of a date field, -1 when absent. */
    public long date(String name) {
        return has(name) ? l(name) : -1L;
    }

    public double d(String name) {
        return has(name) ? Double.parseDouble(s(name).trim()) : 0d;
    }

    public boolean b(String name) {
        return Boolean.parseBoolean(s(name).trim());
    }

    /** A boolean field that counts as true when absent. */
    public boolean bt(String name) {
        return !has(name) || b(name);
    }

    public int id() {
        return i("id");
    }

    public Rec set(String name, Object value) {
        if (value == null) fields.remove(name);
        else fields.put(name, String.valueOf(value));
        return this;
    }

    /** The child records of one kind (a live, modifiable list). */
    public List<Rec> kids(String kind) {
        return kids.computeIfAbsent(kind, k -> new ArrayList<>());
    }

    /** Every list of child records. */
    public Iterable<List<Rec>> kidLists() {
        return kids.values();
    }

    public Map<String, String> fields() {
        return fields;
    }

    @Override
    public String toString() {
        return kind + fields + (kids.isEmpty() ? "" : kids.toString());
    }
}
