package kd.epm.eb.common.utils.param;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class BgParamUtils {

    /** The eb_param value of the number, or the default when it is not set. */
    public static boolean loadBooleanParam(String number, boolean defaultValue) {
        DynamicObject param = QueryServiceHelper.queryOne("eb_param", "value", new QFilter("number", "=", number).toArray());
        return param == null || param.get("value") == null ? defaultValue : param.getBoolean("value");
    }
}
