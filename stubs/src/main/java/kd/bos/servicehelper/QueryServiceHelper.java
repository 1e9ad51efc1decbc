// Stand-in of the host platform's query service: rows holding just the fields asked for, keyed as written.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (DynamicObject row : DataStore.find(entity, filters)) {
            DynamicObject result = new DynamicObject(new DynamicObjectType(entity));
            for (String field : fields.split(","))
                result.set(field.trim(), row.get(field.trim()));
            rows.add(result);
        }
        return rows;
    }

    public static DynamicObject queryOne(String entity, String fields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entity, fields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entity, Object id) {
        return DataStore.load(entity, ((Number) id).longValue()) != null;
    }

    public static boolean exists(String entity, QFilter[] filters) {
        return !DataStore.find(entity, filters).isEmpty();
    }
}
