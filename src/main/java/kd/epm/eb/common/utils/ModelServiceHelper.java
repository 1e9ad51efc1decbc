/*
 * Loads the model row and tests whether its reporttype equals BGMD's index "1"; EB models give
 * false.
 */
package kd.epm.eb.common.utils;

import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.common.enums.ApplicationTypeEnum;

public class ModelServiceHelper {

    public static boolean isBGMDModel(Long modelId) {
        return ApplicationTypeEnum.BGMD.getIndex().equals(BusinessDataServiceHelper.loadSingle(modelId, "epm_model").getString("reporttype"));
    }
}
