// Stand-in of the host platform's data service: new, load and load-by-filter on the store.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    public static DynamicObject newDynamicObject(String entity) {
        return DataStore.create(entity);
    }

    public static DynamicObject loadSingle(Object id, String entity) {
        return DataStore.load(entity, ((Number) id).longValue());
    }

    /** Whole rows, whatever fields are asked for. */
    public static DynamicObject[] load(String entity, String fields, QFilter[] filters) {
        return DataStore.find(entity, filters).toArray(new DynamicObject[0]);
    }
}
