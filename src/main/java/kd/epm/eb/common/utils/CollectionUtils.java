/*
 * Copies the array into a HashSet, so duplicates collapse and order is lost.
 */
package kd.epm.eb.common.utils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class CollectionUtils {

    public static <T> Set<T> asSet(T[] values) {
        return new HashSet<>(Arrays.asList(values));
    }
}
