/*
 * Runs the member save operation end to end against the model stored by setUp. An add must fill
 * the derived member fields, log a version update, write a view row and reach the OLAP cube. Edits
 * must log only for some fields and property types, and disabling a parent must cascade to its
 * child. A subclass hook must copy names to view rows. Each test calls setUp first and checks
 * results through reload, the eb_viewmember table, the model cache and the OLAP engine's member
 * map.
 */
package kd.epm.eb.cube.dimension.saveop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.cube.dimension.MemberSaveTestSupport;
import olap.OlapEngine;

class DimensionMemberSaveOpTest extends MemberSaveTestSupport {

    /**
     * Operation names that logs() matches against the opname column of eb_operationlog.
     */
    private static final String VERSION_UP = "更新体系版本";
    private static final String PROPERTY_UP = "维度成员更新自定义属性";

    /**
     * Members of dataset DS in the model's cube for this dimension, keyed by member number.
     */
    private Map<String, OlapEngine.CubeMember> cube() {
        return OlapEngine.getMembers(model.getString("number"), "DS", dimension.getString("number"));
    }

    private DynamicObject viewMember(DynamicObject member) {
        // Looks up by member id only and takes the first row; each test stores a single view, so
        // there is one row per member.
        return BusinessDataServiceHelper.load("eb_viewmember", "", new QFilter("memberid", "=", member.getLong("id")).toArray())[0];
    }

    @Test
    void addStoresMemberAndViewMemberAndSyncsOlap() {
        setUp("1", "Account");
        DynamicObject a = member(root, "A1", "Cash");
        OperationResult result = save(a, true);
        assertTrue(result.isSuccess(), result.toString());
        a = reload(a);
        assertEquals("Account!A1", a.getString("longnumber"));
        assertEquals(2, a.getInt("level"));
        // Status C and enable 1 are filled by the save, not by member().
        assertEquals("C", a.getString("status"));
        assertEquals("1", a.getString("enable"));
        // Adding a child clears the root's isleaf flag.
        assertFalse(reload(root).getBoolean("isleaf"));
        // An add writes one version log, with the model number as its bill number.
        assertEquals(1, logs(VERSION_UP, model.getString("number")));
        DynamicObject viewMember = viewMember(a);
        // The operation's message carries the id of the new view row.
        assertEquals(result.getMessage(), viewMember.getString("id"));
        // The new view row's parent is the root's view row stored by setUp.
        assertEquals(viewMember(root), viewMember.getDynamicObject("parent"));
        // In the cube, the child's parent is the root, which is named by the dimension number.
        assertEquals("Account", cube().get("A1").parent());
    }

    @Test
    void editOfCompareFieldBumpsModelCacheVersion() {
        setUp("1", "Account");
        DynamicObject a = member(root, "A1", "Cash");
        save(a, false);
        a = reload(a);
        a.set("shownumber", "S1");
        save(a, false);
        // A show number change alone leaves the count at the 1 from the add.
        assertEquals(1, logs(VERSION_UP, model.getString("number")));
        a = reload(a);
        a.set("aggoprt", "-");
        save(a, false);
        // An aggregation change adds a second log.
        assertEquals(2, logs(VERSION_UP, model.getString("number")));
        // The new aggregation reaches the model cache, which is read here with view 0.
        assertEquals("-", ModelCacheContext.getOrCreate(model.getLong("id")).getMember("Account", 0L, a.getLong("id")).getAggType());
    }

    @ParameterizedTest
    @CsvSource({ "1,Version", "2,Account" })
    void withoutViewsOrForEbMembersGoToOlapDirectly(String reportType, String dimensionNumber) {
        setUp(reportType, dimensionNumber);
        DynamicObject a = member(root, "A1", "Cash");
        save(a, true);
        assertEquals(dimensionNumber, cube().get("A1").parent());
        a = reload(a);
        a.set("aggoprt", "~");
        save(a, true);
        assertEquals("~", cube().get("A1").aggregation());
        // The root stays in the cube after both syncs.
        assertTrue(cube().containsKey(dimensionNumber));
    }

    @Test
    void disableCascadesToChildrenAndTheirViewMembers() {
        setUp("1", "Account");
        DynamicObject a = member(root, "A1", "Cash");
        save(a, true);
        // The child is built under a reloaded parent, so its parent reference carries the stored
        // id.
        DynamicObject child = member(reload(a), "A11", "Petty cash");
        save(child, true);
        a = reload(a);
        a.set("disable", true);
        // Disabling the parent must also disable the child, the child's view row and its cube
        // member.
        assertTrue(save(a, true).isSuccess());
        assertTrue(reload(child).getBoolean("disable"));
        assertTrue(viewMember(child).getBoolean("disable"));
        assertTrue(cube().get("A11").disable());
    }

    @Test
    void onlyNonTextNonDatePropertyChangesAreLogged() {
        setUp("1", "Account");
        DynamicObject text = store("epm_memberproperty", "type", "text", "model", model, "dimension", dimension);
        DynamicObject list = store("epm_memberproperty", "type", "enum", "model", model, "dimension", dimension);
        // Two values per property: indexes 0 and 1 belong to the text property, 2 and 3 to the
        // enum property.
        DynamicObject[] values = { store("epm_propertyvalue", "property", text), store("epm_propertyvalue", "property", text),
                store("epm_propertyvalue", "property", list), store("epm_propertyvalue", "property", list) };
        DynamicObject a = member(root, "A1", "Cash");
        // The add starts with values 0 and 2, one entry per property.
        for (int i : new int[] { 0, 2 })
            a.getDynamicObjectCollection("propertyentry").add(row("propertyentry", "propertyvalue", values[i]));
        save(a, false);
        // Baseline taken after the add, whatever the add itself logged.
        int logged = logs(PROPERTY_UP, "A1");
        for (int i : new int[] { 1, 3 }) {
            a = reload(a);
            // Index i / 2 maps value 1 to entry 0 (text) and value 3 to entry 1 (enum): 1 / 2 = 0
            // and 3 / 2 = 1.
            a.getDynamicObjectCollection("propertyentry").get(i / 2).set("propertyvalue", values[i]);
            save(a, false);
        }
        // Only the enum change adds a log; the text change adds none.
        assertEquals(logged + 1, logs(PROPERTY_UP, "A1"));
    }

    @Test
    void subclassCopiesNameAndSimpleNameToViewMembers() {
        setUp("1", "Entity");
        DynamicObject e = member(root, "E1", "Head office");
        save(e, true);
        e = reload(e);
        e.set("name", "Branch");
        e.set("simplename", "BR");
        // An anonymous subclass names the Entity dimension and calls updateViewMemberProperties
        // directly, with no save.
        new DimensionMemberSaveOp() {
            @Override
            public SysDimensionEnum getCurrentDimensionEnum() {
                return SysDimensionEnum.Entity;
            }
        }.updateViewMemberProperties(e);
        // The new name and simple name must appear on the view row.
        assertEquals("Branch", viewMember(e).getString("name"));
        assertEquals("BR", viewMember(e).getString("simplename"));
    }
}
