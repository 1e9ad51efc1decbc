/*
 * Returns a throwable's full stack trace as text, using commons-lang3 ExceptionUtils.
 */
package kd.epm.eb.common.utils;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class CommonServiceHelper {

    public static String getStackTraceStr(Throwable e) {
        return ExceptionUtils.getStackTrace(e);
    }
}
