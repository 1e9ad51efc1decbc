/*
 * Proposes the next member number under a parent when the dimension's coding rule is on. The
 * children already taken are read from the model cache.
 */
package kd.epm.eb.model.utils;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;

public class DimMemberNumberUtil {

    /**
     * With the dimension's coding rule on, the parent's number followed by the next free two-digit
     * sequence among its children; else empty.
     */
    public static String getCodeNumber(IModelCacheHelper modelCache, String dimensionNumber, DynamicObject parent, boolean isShowNumber) {
        Dimension dimension = modelCache.getDimension(dimensionNumber);
        // A null parent returns empty before the dimension row is loaded.
        if (parent == null || !BusinessDataServiceHelper.loadSingle(dimension.getId(), "epm_dimension").getBoolean("codingrule"))
            return "";
        Member parentMember = modelCache.getMember(dimensionNumber, 0L, parent.getLong("id"));
        List<String> taken = modelCache.getChildren(parentMember, false).stream().map(Member::getNumber).collect(Collectors.toList());
        // Tries sequences 01 to 99 in order, so the first gap wins. With parent number Version and
        // children Version01 and Version03, the result is Version02; the check against taken
        // numbers is case-sensitive.
        for (int seq = 1; seq < 100; seq++) {
            String number = parent.getString("number") + String.format("%02d", seq);
            if (!taken.contains(number))
                return number;
        }
        // When all 99 sequences are taken, the result is empty, the same as with the rule off.
        return "";
    }
}
