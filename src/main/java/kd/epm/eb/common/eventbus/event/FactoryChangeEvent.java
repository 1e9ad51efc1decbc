/*
 * Carries only the model id; the other constructor arguments are not kept, and ModelCacheContext
 * uses the id to drop that model's cache.
 */
package kd.epm.eb.common.eventbus.event;

import java.util.Set;

/**
 * Members of a model's dimension changed.
 */
public class FactoryChangeEvent {

    private final Long modelId;

    public FactoryChangeEvent(Long modelId, Long dimensionId, Set<Long> memberIds, Long userId, String traceId) {
        this.modelId = modelId;
    }

    public Long getModelId() {
        return modelId;
    }
}
