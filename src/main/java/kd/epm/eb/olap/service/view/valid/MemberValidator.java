/*
 * Validates a member's number and optional show number before save, throwing on the first rule
 * broken with the platform's tip text. The dimension is resolved once, when the validator is made,
 * and only the show number check uses it.
 */
package kd.epm.eb.olap.service.view.valid;

import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.pojo.NumberTipTypeEnum;
import kd.epm.eb.common.utils.NumberCheckUtils;
import kd.epm.eb.olap.service.view.bean.vo.MemberVO;

/**
 * Checks a member's number and show number against the rules of NumberCheckUtils.
 */
public class MemberValidator {

    private final Dimension dimension;

    private MemberValidator(Dimension dimension) {
        this.dimension = dimension;
    }

    public static MemberValidator getValidator(IModelCacheHelper modelCache, String dimensionNumber, long viewId) {
        return new MemberValidator(modelCache.getDimension(dimensionNumber));
    }

    /** Throws with the tip when the number, or a given show number, breaks the rules. */
    public void validNumber(MemberVO member) {
        String number = member.getNumber();
        // The number must pass the format check and must not be a reserved word; either failure
        // throws with the internal-code tip.
        if (!NumberCheckUtils.checkNumber(number) || NumberCheckUtils.checkReservedWordNumber(number))
            throw new IllegalArgumentException(NumberCheckUtils.getNumberTipString(NumberTipTypeEnum.INTERNAL_CODE, false, false));
        String showNumber = member.getShowNumber();
        // A null show number skips this check, but an empty string is still checked. The show
        // number rules depend on the dimension, and a failure throws with the code tip.
        if (showNumber != null && (!NumberCheckUtils.checkShowNumberBoolean(dimension, showNumber)
                || NumberCheckUtils.checkReservedWordNumber(showNumber)))
            throw new IllegalArgumentException(NumberCheckUtils.getNumberTipString(NumberTipTypeEnum.CODE, false, false));
    }
}
