package kd.epm.eb.common.cache.propertycache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The custom property cache version, kept per model and dimension.
 */
public class MemberPropCacheService {

    private static final Map<String, Long> VERSIONS = new ConcurrentHashMap<>();

    public static void updateVersion(Long modelId, Long dimensionId) {
        VERSIONS.merge(modelId + "/" + dimensionId, 1L, Long::sum);
    }
}
