package kd.epm.eb.common.pojo;

/**
 * Whether a number tip speaks of the code (show number) or the internal code (number).
 */
public enum NumberTipTypeEnum {
    CODE, INTERNAL_CODE
}
