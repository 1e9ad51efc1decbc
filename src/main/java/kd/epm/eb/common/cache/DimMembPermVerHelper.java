/*
 * Keeps a counter per key "modelId/dimensionId"; each call adds one, starting at 1, so model 5 and
 * dimension 7 count under "5/7".
 */
package kd.epm.eb.common.cache;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The member permission version, kept per model and dimension.
 */
public class DimMembPermVerHelper {

    private static final Map<String, Long> VERSIONS = new ConcurrentHashMap<>();

    public static void updateVer4MembChanged(Set<Long> memberIds, Long modelId, Long dimensionId, String source) {
        VERSIONS.merge(modelId + "/" + dimensionId, 1L, Long::sum);
    }
}
