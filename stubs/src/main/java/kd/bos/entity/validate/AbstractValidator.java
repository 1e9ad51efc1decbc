// Stand-in of the host platform's validator base: the rows, the option and the error list.
package kd.bos.entity.validate;

import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;

public abstract class AbstractValidator {

    protected String entityKey;
    private ExtendedDataEntity[] dataEntities;
    private OperateOption option;
    private List<String> errors;

    /** Called by the host before validate. */
    public void initialize(String entityKey, ExtendedDataEntity[] dataEntities, OperateOption option, List<String> errors) {
        this.entityKey = entityKey;
        this.dataEntities = dataEntities;
        this.option = option;
        this.errors = errors;
    }

    public abstract void validate();

    public String getEntityKey() {
        return entityKey;
    }

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public OperateOption getOption() {
        return option;
    }

    /** The validation context, which gives the same option. */
    public AbstractValidator getValidateContext() {
        return this;
    }

    /** Keeps the entity's bill no at this moment as the error's label. */
    public void addErrorMessage(ExtendedDataEntity entity, String message) {
        errors.add(entity.getBillNo() == null ? message : entity.getBillNo() + ": " + message);
    }
}
