package kd.epm.eb.common.utils;

import kd.epm.eb.common.enums.SysDimensionEnum;

public class SimpleNameUtils {

    /** Entity and custom dimension members have a simple name. */
    public static boolean hasSimpleName(String memberTreemodel) {
        return SysDimensionEnum.Entity.getMemberTreemodel().equals(memberTreemodel)
                || SysDimensionEnum.getEnumByMemberTreemodel(memberTreemodel) == null;
    }
}
