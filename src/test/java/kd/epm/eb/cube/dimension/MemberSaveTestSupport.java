/*
 * Base for member-save tests. setUp stores, through SaveServiceHelper, a fresh model, one
 * dimension, its root member, a view, the root's view row and a dataset over the dimension.
 * Subclasses then build members with member(), save them through the host's save operation with
 * save(), read them back with reload() and count operation log rows with logs(). setUp must run
 * first, because member() and save() read the fields it sets.
 */
package kd.epm.eb.cube.dimension;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.eb.common.cache.impl.View;
import kd.epm.eb.common.enums.SysDimensionEnum;

/** Stores a model with one dimension, its root member, a view and a dataset, and saves members as the host does. */
public abstract class MemberSaveTestSupport {

    protected DynamicObject model, dimension, root, view;
    protected String entity;

    protected void setUp(String reportType, String dimensionNumber) {
        entity = SysDimensionEnum.getMemberTreemodelByNumber(dimensionNumber);
        // nanoTime keeps the model number unique, so several setUp calls in one test get separate
        // models.
        model = store("epm_model", "reporttype", reportType, "number", "M" + System.nanoTime());
        dimension = store("epm_dimension", "number", dimensionNumber, "model", model, "membermodel", entity);
        // The root is stored as a level-1 leaf whose longnumber is the dimension number; the save
        // tests expect a child's longnumber of Account!A1 on top of it.
        root = store(entity, "number", dimensionNumber, "name", dimensionNumber, "model", model, "dimension", dimension,
                "longnumber", dimensionNumber, "level", 1, "isleaf", true);
        view = store("eb_view", "name", "V", "dimension", dimension, "viewgroup", model.getLong("id"));
        // Gives the root a row in the view, so a child's view row can have a parent row.
        store("eb_viewmember", "model", model, "dimension", dimension, "view", view, "memberid", root.getLong("id"), "number", dimensionNumber);
        // The dataset uses the model id as its view group, like the view, unless the dimension is
        // in View.NoViewDimNums; then the group is 0.
        DynamicObject dataset = row("eb_dataset", "number", "DS", "model", model,
                "viewgroup", View.NoViewDimNums.contains(dimensionNumber) ? 0L : model.getLong("id"));
        // The dimension entry is added before the dataset is stored, because store saves the row
        // as it stands.
        dataset.getDynamicObjectCollection("dimensions").add(row("dimensions", "dimension", dimension));
        store(dataset);
    }

    protected static DynamicObject row(String entity, Object... fields) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
        // Fields alternate name and value. An odd count makes fields[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < fields.length; i += 2)
            row.set((String) fields[i], fields[i + 1]);
        return row;
    }

    protected static DynamicObject store(String entity, Object... fields) {
        return store(row(entity, fields));
    }

    protected static DynamicObject store(DynamicObject row) {
        // Returns the same row, which callers then use as a reference in later rows.
        SaveServiceHelper.save(new DynamicObject[] { row });
        return row;
    }

    protected DynamicObject member(DynamicObject parent, String number, String name) {
        // The show number starts equal to the number. The row is not stored here; tests save it
        // with save().
        return row(entity, "model", model, "dimension", dimension, "parent", parent, "number", number, "shownumber", number, "name", name);
    }

    protected DynamicObject reload(DynamicObject row) {
        // Loads a fresh copy by id and entity name, so assertions see what the save operation
        // stored rather than the in-memory row.
        return BusinessDataServiceHelper.loadSingle(row.getLong("id"), row.getDynamicObjectType().getName());
    }

    /** Saves through the host's runner, in the view when inView. */
    protected OperationResult save(DynamicObject member, boolean inView) {
        OperateOption option = OperateOption.create();
        // The view id is passed as a string option variable named viewId; without it the save runs
        // with no view.
        if (inView)
            option.setVariableValue("viewId", view.getString("id"));
        return OperationServiceHelper.executeOperate("save", entity, new DynamicObject[] { member }, option);
    }

    protected static int logs(String opName, String billNo) {
        // Counts log rows by operation name and bill number. Tests compare these counts, for
        // example one version log after one add.
        return QueryServiceHelper.query("eb_operationlog", "id",
                new QFilter("opname", "=", opName).and(new QFilter("billno", "=", billNo)).toArray()).size();
    }
}
