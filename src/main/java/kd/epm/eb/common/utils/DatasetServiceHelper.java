/*
 * Finds the datasets of a model that include a given dimension, as id and number pairs.
 */
package kd.epm.eb.common.utils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.common.cache.impl.Dataset;

public class DatasetServiceHelper {

    /** The model's datasets that hold the dimension. */
    public static List<Dataset> getDatasets(DynamicObject model, String dimensionNumber) {
        List<Dataset> datasets = new ArrayList<>();
        for (DynamicObject dataset : BusinessDataServiceHelper.load("eb_dataset", "id,number,dimensions",
                new QFilter("model", "=", model.getLong("id")).toArray())) {
            // Keeps a dataset when any of its dimensions entries names the dimension; for example,
            // DS1 with an Account entry is kept when dimensionNumber is "Account".
            if (dataset.getDynamicObjectCollection("dimensions").stream().anyMatch(d -> dimensionNumber.equals(d.getString("dimension.number"))))
                datasets.add(new Dataset(dataset.getLong("id"), dataset.getString("number")));
        }
        return datasets;
    }

    /**
     * Gives the same list as getDatasets.
     */
    public static List<Dataset> getDatasetsForModify(DynamicObject model, String dimensionNumber) {
        return getDatasets(model, dimensionNumber);
    }
}
