package kd.epm.eb.common.shrek.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.epm.eb.common.shrek.domain.ShrekConfig;

public class ShrekConfigServiceHelper {

    /** The model number is its OLAP database. */
    public static ShrekConfig getDefaultConfig(DynamicObject model) {
        return new ShrekConfig(model.getString("number"));
    }
}
