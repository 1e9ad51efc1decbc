// Stand-in of the host platform's operation runner: runs the plug-ins that metadata.properties
// names for an entity's operation, their validators, then the transaction callbacks around the save.
package kd.bos.servicehelper.operation;

import java.util.Arrays;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.servicehelper.DataStore;

public class OperationServiceHelper {

    public static OperationResult executeOperate(String operationKey, String entity, DynamicObject[] rows, OperateOption option) {
        OperationResult result = new OperationResult();
        AbstractOperationServicePlugIn plugIn;
        try {
            String type = DataStore.METADATA.getProperty(entity + "." + operationKey, "");
            plugIn = (AbstractOperationServicePlugIn) Class.forName(type).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no plug-in for " + entity + "." + operationKey, e);
        }
        plugIn.initialize(option, result);
        AddValidatorsEventArgs validators = new AddValidatorsEventArgs();
        plugIn.onAddValidators(validators);
        ExtendedDataEntity[] entities = Arrays.stream(rows).map(ExtendedDataEntity::new).toArray(ExtendedDataEntity[]::new);
        for (AbstractValidator validator : validators.getValidators()) {
            validator.initialize(entity, entities, option, result.getValidateErrors());
            validator.validate();
        }
        if (!result.isSuccess())
            return result;
        // Here the callbacks and the save run outside any transaction, so if one fails, nothing is
        // rolled back; the platform runs them inside a database transaction.
        plugIn.beginOperationTransaction(new BeginOperationTransactionArgs(rows));
        SaveServiceHelper.save(rows);
        plugIn.endOperationTransaction(new EndOperationTransactionArgs(rows));
        plugIn.afterExecuteOperationTransaction(new AfterOperationArgs(rows));
        return result;
    }
}
