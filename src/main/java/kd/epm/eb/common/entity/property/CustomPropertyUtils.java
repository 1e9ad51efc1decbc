/*
 * Decides from a member entity name whether its members carry custom properties.
 */
package kd.epm.eb.common.entity.property;

import kd.epm.eb.common.enums.SysDimensionEnum;

public class CustomPropertyUtils {

    /** Entity, Account and custom dimension members have custom properties. */
    public static boolean hasCustomPropertyByEntityNumber(String memberTreemodel) {
        // epm_entitymembertree and epm_accountmembertree give true, as does any entity that no
        // system dimension owns, such as epm_userdefinedmembertree; epm_periodmembertree gives
        // false.
        return SysDimensionEnum.Entity.getMemberTreemodel().equals(memberTreemodel)
                || SysDimensionEnum.Account.getMemberTreemodel().equals(memberTreemodel)
                || SysDimensionEnum.getEnumByMemberTreemodel(memberTreemodel) == null;
    }
}
