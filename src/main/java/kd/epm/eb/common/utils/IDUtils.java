package kd.epm.eb.common.utils;

public class IDUtils {

    /** The id in the text; empty text gives 0. */
    public static Long toLong(String id) {
        return StringUtils.isEmpty(id) ? 0L : Long.parseLong(id);
    }

    public static boolean isNotNull(Long id) {
        return id != null && id != 0L;
    }
}
