/*
 * Plays the host's part for member saves: it stores a model, its Account dimension with a root
 * member, a view with that root as its one view member, and a dataset, then runs the save
 * operation on Account members. Those members are A001 and its child A00101, then A001 again with
 * disable set, then a001. Each save passes the view id as an option variable. The program prints
 * every operation result, reloads the two stored members to print their long number, level and
 * disable flag, and lists what OLAP holds for the Account dimension of dataset DS1 in database M1.
 */
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import olap.OlapEngine;

/**
 * Plays the host's part: stores a model, its Account dimension with a root member, a view and a
 * dataset, then saves Account members through the host's runner and prints what came back.
 */
public class SaveMemberExample {

    static final String MEMBERS = "epm_accountmembertree";

    public static void main(String[] args) {
        // The reporttype "1" is the BGMD index of ApplicationTypeEnum, so Model.isModelByEB is
        // false for this model.
        DynamicObject model = store("epm_model", "number", "M1", "reporttype", "1");
        DynamicObject dimension = store("epm_dimension", "number", "Account", "model", model, "membermodel", MEMBERS);
        DynamicObject root = store(MEMBERS, "number", "Account", "name", "Account", "model", model, "dimension", dimension,
                "longnumber", "Account", "level", 1, "isleaf", true);
        // The view group 1 matches the dataset's below, so
        // ModelCacheHelper.getViewGroupViewsByDataSet maps Account to this view for DS1.
        DynamicObject view = store("eb_view", "name", "Main", "dimension", dimension, "viewgroup", 1L);
        store("eb_viewmember", "dimension", dimension, "view", view, "memberid", root.getLong("id"), "number", "Account");
        // Built with row rather than store because the dimensions entry must be added before the
        // dataset is saved.
        DynamicObject dataset = row("eb_dataset", "number", "DS1", "model", model, "viewgroup", 1L);
        dataset.getDynamicObjectCollection("dimensions").add(row("dimensions", "dimension", dimension));
        store(dataset);

        OperateOption option = OperateOption.create();
        // The view id travels as text under the option variable viewId.
        option.setVariableValue("viewId", view.getString("id"));
        DynamicObject a = member(model, dimension, root, "A001", "Cash");
        System.out.println("add A001: " + save(a, option));
        // A001 is reloaded by its id so that the child's parent is the stored row rather than the
        // object that was passed to save.
        DynamicObject child = member(model, dimension, reload(a), "A00101", "Petty cash");
        System.out.println("add A00101: " + save(child, option));
        a = reload(a);
        a.set("disable", true);
        System.out.println("disable A001: " + save(a, option));
        // This number differs from A001 only in letter case.
        System.out.println("add a001: " + save(member(model, dimension, root, "a001", "Cash again"), option));

        for (DynamicObject m : new DynamicObject[] { reload(a), reload(child) })
            System.out.println(m.getString("number") + ": longnumber=" + m.getString("longnumber") + " level="
                    + m.getInt("level") + " disable=" + m.getBoolean("disable"));
        // M1 is the database because ShrekConfigServiceHelper uses the model number as the OLAP
        // database, and DS1 names the cube.
        OlapEngine.getMembers("M1", "DS1", "Account").values().forEach(m -> System.out.println("OLAP M1/DS1/Account: " + m));
    }

    /**
     * Reads the fields as name and value pairs, so an odd count fails at fields[i + 1] for the
     * last name.
     */
    static DynamicObject row(String entity, Object... fields) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < fields.length; i += 2)
            row.set((String) fields[i], fields[i + 1]);
        return row;
    }

    static DynamicObject store(String entity, Object... fields) {
        return store(row(entity, fields));
    }

    static DynamicObject store(DynamicObject row) {
        SaveServiceHelper.save(new DynamicObject[] { row });
        return row;
    }

    static DynamicObject member(DynamicObject model, DynamicObject dimension, DynamicObject parent, String number, String name) {
        return row(MEMBERS, "model", model, "dimension", dimension, "parent", parent, "number", number, "shownumber", number, "name", name);
    }

    static DynamicObject reload(DynamicObject row) {
        return BusinessDataServiceHelper.loadSingle(row.getLong("id"), MEMBERS);
    }

    static String save(DynamicObject member, OperateOption option) {
        return OperationServiceHelper.executeOperate("save", MEMBERS, new DynamicObject[] { member }, option).toString();
    }
}
