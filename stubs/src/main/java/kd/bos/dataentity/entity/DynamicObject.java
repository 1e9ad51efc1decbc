// Stand-in of the host platform's data object: named properties, case-insensitive, with dotted paths.
package kd.bos.dataentity.entity;

import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObject {

    private final DynamicObjectType type;
    private final Map<String, Object> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    /** The value; "a.b" follows reference a, "a_id" is the id of reference a. */
    public Object get(String name) {
        if (values.containsKey(name))
            return values.get(name);
        int dot = name.indexOf('.');
        if (dot > 0) {
            DynamicObject ref = getDynamicObject(name.substring(0, dot));
            return ref == null ? null : ref.get(name.substring(dot + 1));
        }
        if (name.endsWith("_id")) {
            DynamicObject ref = getDynamicObject(name.substring(0, name.length() - 3));
            return ref == null ? null : ref.get("id");
        }
        return null;
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public long getLong(String name) {
        Object v = get(name);
        return v instanceof Number ? ((Number) v).longValue() : v == null ? 0L : Long.parseLong(v.toString());
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public boolean getBoolean(String name) {
        Object v = get(name);
        if (v instanceof Number)
            return ((Number) v).longValue() != 0;
        return v != null && ("1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString()));
    }

    public String getString(String name) {
        Object v = get(name);
        return v == null ? null : v.toString();
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    /** An entry collection; a missing one is created empty. */
    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        if (get(name) == null)
            set(name, new DynamicObjectCollection());
        return (DynamicObjectCollection) get(name);
    }

    /** The type, holding the names of the properties this object holds. */
    public DynamicObjectType getDynamicObjectType() {
        // In this stub the properties are only the names set on this object so far, whereas the
        // platform's type lists the properties its entity declares.
        return new DynamicObjectType(type.getName(), new DataEntityPropertyCollection(values.keySet()));
    }

    public DynamicObjectType getDataEntityType() {
        return getDynamicObjectType();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DynamicObject && getLong("id") != 0 && getLong("id") == ((DynamicObject) o).getLong("id")
                && type.getName().equals(((DynamicObject) o).type.getName());
    }

    @Override
    public int hashCode() {
        return Objects.hash(type.getName(), getLong("id"));
    }
}
