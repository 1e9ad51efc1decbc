/*
 * Gives project code the Apache Commons Lang object helpers here.
 */
package kd.epm.eb.common.utils.obj;

public class ObjectUtils extends org.apache.commons.lang3.ObjectUtils {
}
