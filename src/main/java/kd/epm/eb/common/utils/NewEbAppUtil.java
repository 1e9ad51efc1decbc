package kd.epm.eb.common.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.common.cache.impl.Model;

/**
 * New EB models are EB models with newebapp set; old ones have it unset.
 */
public class NewEbAppUtil {

    public static boolean isNewEbModel(Long modelId) {
        DynamicObject model = BusinessDataServiceHelper.loadSingle(modelId, "epm_model");
        return Model.of(model).isModelByEB() && model.getBoolean("newebapp");
    }

    public static boolean isOldEbModel(Long modelId) {
        DynamicObject model = BusinessDataServiceHelper.loadSingle(modelId, "epm_model");
        return Model.of(model).isModelByEB() && !model.getBoolean("newebapp");
    }
}
