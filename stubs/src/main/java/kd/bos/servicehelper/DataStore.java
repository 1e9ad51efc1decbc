// Stand-in of the host platform's storage: rows kept in memory per entity; rows of an entity that
// metadata.properties gives a table are written to that table of the embedded database too.
package kd.bos.servicehelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;

public class DataStore {

    /** The product's entity metadata: {@code <entity>.table} and {@code <entity>.<operation>}. */
    public static final Properties METADATA = new Properties();
    private static final Map<String, Map<Long, Map<String, Object>>> ROWS = new ConcurrentHashMap<>();
    private static final AtomicLong IDS = new AtomicLong(100_000);

    static {
        try (InputStream in = DataStore.class.getResourceAsStream("/metadata.properties")) {
            METADATA.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A stored reference: the row of an entity with an id. */
    private record Ref(String entity, long id) {
    }

    public static DynamicObject create(String entity) {
        DynamicObject row = new DynamicObject(new DynamicObjectType(entity));
        row.set("id", IDS.incrementAndGet());
        return row;
    }

    public static void save(DynamicObject row) {
        String entity = row.getDynamicObjectType().getName();
        Map<String, Object> copy = copy(row);
        ROWS.computeIfAbsent(entity, k -> new ConcurrentHashMap<>()).put(row.getLong("id"), copy);
        String table = METADATA.getProperty(entity + ".table");
        if (table != null) {
            Map<String, Object> columns = new LinkedHashMap<>();
            // Entry collections stay in memory only and reach no table here, unlike the platform,
            // which saves entry rows to their own tables; column names are built as "f" plus the
            // property name, with "id" added for a reference, where the platform takes them from
            // the entity metadata.
            copy.forEach((k, v) -> {
                if (v instanceof Ref)
                    columns.put("f" + k + "id", ((Ref) v).id());
                else if (!(v instanceof List))
                    columns.put("f" + k, "id".equals(k) ? v : v == null ? null : v.toString());
            });
            DB.write(table, columns);
        }
    }

    /** The stored row with its references resolved to the stored rows as they are now, or null. */
    public static DynamicObject load(String entity, long id) {
        Map<String, Object> row = ROWS.getOrDefault(entity, Map.of()).get(id);
        return row == null ? null : toObject(entity, row);
    }

    public static List<DynamicObject> find(String entity, QFilter[] filters) {
        List<DynamicObject> found = new ArrayList<>();
        for (Map<String, Object> row : ROWS.getOrDefault(entity, Map.of()).values()) {
            DynamicObject obj = toObject(entity, row);
            if (filters == null || Arrays.stream(filters).allMatch(f -> f.test(obj)))
                found.add(obj);
        }
        return found;
    }

    private static Map<String, Object> copy(DynamicObject obj) {
        Map<String, Object> copy = new LinkedHashMap<>();
        for (String name : obj.getDataEntityType().getProperties())
            copy.put(name, toStored(obj.get(name)));
        return copy;
    }

    private static Object toStored(Object v) {
        if (v instanceof DynamicObject)
            return new Ref(((DynamicObject) v).getDynamicObjectType().getName(), ((DynamicObject) v).getLong("id"));
        if (v instanceof DynamicObjectCollection) {
            List<Object> entries = new ArrayList<>();
            for (DynamicObject entry : (DynamicObjectCollection) v)
                entries.add(copy(entry));
            return entries;
        }
        return v;
    }

    private static DynamicObject toObject(String entity, Map<String, Object> row) {
        DynamicObject obj = new DynamicObject(new DynamicObjectType(entity));
        row.forEach((k, v) -> obj.set(k, toLoaded(k, v)));
        return obj;
    }

    @SuppressWarnings("unchecked")
    private static Object toLoaded(String name, Object v) {
        if (v instanceof Ref)
            return load(((Ref) v).entity(), ((Ref) v).id());
        if (v instanceof List) {
            DynamicObjectCollection entries = new DynamicObjectCollection();
            for (Object entry : (List<Object>) v)
                entries.add(toObject(name, (Map<String, Object>) entry));
            return entries;
        }
        return v;
    }
}
