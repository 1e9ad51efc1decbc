/*
 * Queries the requested fields of the epm_memberproperty rows whose model and dimension both match
 * the given ids; one shared instance serves all callers.
 */
package kd.epm.eb.business.servicehelper;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class DimensionPropertyServiceHelper {

    private static final DimensionPropertyServiceHelper INSTANCE = new DimensionPropertyServiceHelper();

    public static DimensionPropertyServiceHelper getInstance() {
        return INSTANCE;
    }

    /** The custom properties of the model's dimension. */
    public DynamicObjectCollection queryDimensionPropertys(Long modelId, Long dimensionId, String fields) {
        return QueryServiceHelper.query("epm_memberproperty", fields,
                new QFilter("model", "=", modelId).and(new QFilter("dimension", "=", dimensionId)).toArray());
    }
}
