/*
 * Checks the messages from the member save validator, saving with no view. It covers number and
 * name clashes, a missing parent, show number clashes and the parameter that lifts them, number
 * format, the coding rule's generated numbers, and change-type clashes in a view. It also covers
 * the number checks reached from a subclass. Messages are matched by their ending or a fragment,
 * so any prefix the host adds is not pinned.
 */
package kd.epm.eb.cube.dimension.savevalidator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.epm.eb.cube.dimension.MemberSaveTestSupport;

class DimensionMemberSaveValidatorTest extends MemberSaveTestSupport {

    private String error(DynamicObject member) {
        List<String> errors = save(member, false).getValidateErrors();
        // Only the first validation error is compared; with no error the result is an empty
        // string.
        return errors.isEmpty() ? "" : errors.get(0);
    }

    @Test
    void numberDuplicateButForCaseIsRefused() {
        setUp("1", "Version");
        save(member(root, "V1", "First"), false);
        // A number that differs only in case is refused. The wording depends on the report type:
        // type 1 names the internal code, type 2 the code.
        assertTrue(error(member(root, "v1", "Second")).endsWith("内码“v1”已存在于该体系中。"));
        // A second setUp makes a new model, so V1 is free again.
        setUp("2", "Version");
        save(member(root, "V1", "First"), false);
        assertTrue(error(member(root, "v1", "Second")).endsWith("编码“v1”已存在于该体系中。"));
    }

    @Test
    void nameParentAndShowNumberClashesAreRefused() {
        setUp("1", "Version");
        save(member(root, "V1", "First"), false);
        assertTrue(error(member(root, "V2", "First")).endsWith("名称“First”已存在。"));
        // An unsaved row with no id as parent is refused as a missing parent.
        assertTrue(error(member(row(entity), "V3", "Third")).endsWith("上级成员不存在，请检查。"));
        DynamicObject sameShowNumber = member(root, "V4", "Fourth");
        // Show number V1 equals the stored member's number, which is refused as a show number
        // clash.
        sameShowNumber.set("shownumber", "V1");
        assertTrue(error(sameShowNumber).endsWith("编码“V1”已存在于该体系中。"));
        // With MEMBER_CHECK_SHOW_NUMBER_ONLY_ONE set to false, the same member passes.
        DynamicObject param = store("eb_param", "number", "MEMBER_CHECK_SHOW_NUMBER_ONLY_ONE", "value", "false");
        assertEquals("", error(sameShowNumber));
        // Clears the value afterwards, because the stored row outlives this test in the shared
        // in-memory database.
        param.set("value", null);
        store(param);
    }

    @Test
    void numberFormatIsChecked() {
        setUp("1", "Version");
        // Empty, a space and the reserved word AND are each refused with the same format tip.
        for (String number : new String[] { "", "a b", "AND" })
            assertTrue(error(member(root, number, "Name " + number)).contains("内码只能由字母"), number);
        DynamicObject badShowNumber = member(root, "V1", "First");
        // A bad character in the show number is refused with the code tip.
        badShowNumber.set("shownumber", "V!1");
        assertTrue(error(badShowNumber).contains("编码不能为空"));
    }

    @Test
    void codingRuleNumbersChildrenAfterTheirParent() {
        setUp("1", "Version");
        // With codingrule on, the save replaces the given number. NVersion01 becomes Version01 and
        // the next child Version02, matching DimMemberNumberUtil's sequence after the root number
        // Version.
        dimension.set("codingrule", true);
        store(dimension);
        for (String expected : new String[] { "Version01", "Version02" }) {
            DynamicObject member = member(root, "N" + expected, expected);
            save(member, false);
            assertEquals(expected, reload(member).getString("number"));
        }
    }

    @Test
    void changeTypeClashNamesTheView() {
        setUp("1", "ChangeType");
        DynamicObject stored = member(root, "C1", "First");
        // The stored member is tied to view V, so the clash messages name that view.
        stored.set("view", view);
        save(stored, false);
        assertTrue(error(member(root, "C2", "First")).endsWith("名称 First 在该体系的 V 视图下已存在。"));
        // c1 differs from C1 only in case and still clashes.
        assertTrue(error(member(root, "c1", "Second")).endsWith("编码 c1 在该体系的 V 视图下已存在。"));
    }

    @Test
    void subclassNumberChecksRefuseInvSuffix() {
        setUp("1", "Version");
        List<String> errors = new ArrayList<>();
        // The subclass runs the normal validate, then numberCheck once more, so the expected list
        // holds the _inv error twice. With isedit set, validateShowNumber then refuses X._inv
        // directly.
        DimensionMemberSaveValidator validator = new DimensionMemberSaveValidator() {
            @Override
            public void validate() {
                super.validate();
                numberCheck(new ArrayList<>(), dataEntities.getDataEntity());
                isedit = true;
                assertFalse(validateShowNumber(null, "X._inv"));
            }
        };
        // initialize is given the entity name, one member, the options and the list that collects
        // the error messages.
        validator.initialize(entity, new ExtendedDataEntity[] { new ExtendedDataEntity(member(root, "X._inv", "X")) },
                OperateOption.create(), errors);
        validator.validate();
        assertEquals(List.of("编码 X._inv: 编码不能以'_inv'结尾。", "编码 X._inv: 编码不能以'_inv'结尾。"), errors);
    }
}
