/*
 * Loads the model row and asks Model whether its reporttype is EB's index "2".
 */
package kd.epm.eb.common.utils;

import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.common.cache.impl.Model;

public class ModelUtils {

    public static boolean isEbModel(Long modelId) {
        return Model.of(BusinessDataServiceHelper.loadSingle(modelId, "epm_model")).isModelByEB();
    }
}
