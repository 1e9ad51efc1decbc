/*
 * Builds one eb_operationlog row per call and saves it at once.
 */
package kd.epm.eb.common.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class OperationLogUtil {

    /** Saves an eb_operationlog row; further details are not kept. */
    public static void log(String appNum, String entity, String billNo, String operation, MultiLangEnumBridge opName, Object... details) {
        DynamicObject log = BusinessDataServiceHelper.newDynamicObject("eb_operationlog");
        log.set("appnum", appNum);
        log.set("entity", entity);
        log.set("billno", billNo);
        log.set("operation", operation);
        // Stores the text of the operation name, not the enum bridge itself.
        log.set("opname", opName.getText());
        // The time comes from TimeServiceHelper.now, and the user from the current session's user
        // id.
        log.set("time", TimeServiceHelper.now());
        log.set("user", UserUtils.getUserId());
        SaveServiceHelper.save(new DynamicObject[] { log });
    }
}
