package kd.epm.eb.common.utils;

import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * New EB models are EB models with newebapp set; old ones have it unset.
 */
public class NewEbAppUtil {

    public static boolean isNewEbModel(Long modelId) {
        return ModelUtils.isEbModel(modelId) && BusinessDataServiceHelper.loadSingle(modelId, "epm_model").getBoolean("newebapp");
    }

    public static boolean isOldEbModel(Long modelId) {
        return ModelUtils.isEbModel(modelId) && !isNewEbModel(modelId);
    }
}
