/*
 * Copies a model row's id and reporttype; isModelByEB compares reporttype with EB's index "2", so
 * a reporttype of "1" (BGMD) gives false.
 */
package kd.epm.eb.common.cache.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.epm.eb.common.enums.ApplicationTypeEnum;

public class Model {

    private final Long id;
    private final String reportType;

    private Model(DynamicObject model) {
        this.id = model.getLong("id");
        this.reportType = model.getString("reporttype");
    }

    public static Model of(DynamicObject model) {
        return new Model(model);
    }

    public Long getId() {
        return id;
    }

    public boolean isModelByEB() {
        return ApplicationTypeEnum.EB.getIndex().equals(reportType);
    }
}
