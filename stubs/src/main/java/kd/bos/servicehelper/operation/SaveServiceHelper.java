// Stand-in of the host platform's save service.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DataStore;

public class SaveServiceHelper {

    public static Object[] save(DynamicObject[] rows) {
        for (DynamicObject row : rows)
            DataStore.save(row);
        return rows;
    }
}
