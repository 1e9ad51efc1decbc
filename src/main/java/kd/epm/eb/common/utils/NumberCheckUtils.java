package kd.epm.eb.common.utils;

import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.pojo.NumberTipTypeEnum;

/**
 * The rules of member numbers (internal codes) and show numbers (codes).
 */
public class NumberCheckUtils {

    private static final Set<String> RESERVED_WORDS = Set.of("and", "or", "not", "null", "all");

    /** Not blank, at most 50 of letters, digits, "_", "-" and ".". */
    public static boolean checkNumber(String number) {
        return number != null && number.matches("[A-Za-z0-9_.\\-]{1,50}");
    }

    public static boolean checkReservedWordNumber(String number) {
        return number != null && RESERVED_WORDS.contains(number.toLowerCase());
    }

    /** Not blank, at most 50 characters, no blank and no "!". */
    public static boolean checkShowNumberBoolean(Dimension dimension, String showNumber) {
        return showNumber != null && showNumber.matches("[^\\s!]{1,50}");
    }

    public static String getNumberTipString(NumberTipTypeEnum type, boolean isShowNumber, boolean needOffsetentryTip) {
        String name = type == NumberTipTypeEnum.CODE ? "编码" : "内码";
        String rule = type == NumberTipTypeEnum.CODE ? "不能为空，不能含有空格和“!”"
                : "只能由字母、数字、“_”、“-”、“.”组成";
        return ResManager.loadResFormat("%1%2，长度不超过50个字符，且不能是保留字and、or、not、null、all。", "NumberCheckUtils_0", "epm-eb-common", name, rule);
    }
}
