// Stand-in of the host platform's operation event arguments: the rows being saved.
package kd.bos.entity.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;

public class BeginOperationTransactionArgs extends AfterOperationArgs {

    public BeginOperationTransactionArgs(DynamicObject[] dataEntities) {
        super(dataEntities);
    }
}
