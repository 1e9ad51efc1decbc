package kd.epm.eb.common.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.epm.eb.common.cache.ModelCacheContext;

/**
 * Model cache versions: a new version drops the model's cache, which is read anew on next use.
 */
public class CubeUtils {

    private static final CubeUtils INSTANCE = new CubeUtils();

    public static CubeUtils get() {
        return INSTANCE;
    }

    public void checkMember(DynamicObject member) {
        ModelCacheContext.remove(member.getLong("model_id"));
    }

    public static void clearCentralizedCache(Long modelId, Long dimensionId) {
        ModelCacheContext.remove(modelId);
    }
}
