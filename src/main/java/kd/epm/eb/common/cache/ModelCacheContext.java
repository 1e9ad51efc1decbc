/*
 * Holds one model cache per model id, built by ModelCacheHelper on the first getOrCreate and
 * reused until remove drops it; the next getOrCreate reads it anew. The static block wires
 * FactoryChangeEvent and PropValueChangeEvent to remove, but only once this class has been
 * initialized; events posted before that reach no listener here.
 */
package kd.epm.eb.common.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.epm.eb.common.cache.impl.ModelCacheHelper;
import kd.epm.eb.common.eventbus.EventBusUtil;
import kd.epm.eb.common.eventbus.event.FactoryChangeEvent;
import kd.epm.eb.common.eventbus.event.PropValueChangeEvent;

/**
 * Keeps one model cache per model until it is removed, as a changed model's events remove it.
 */
public class ModelCacheContext {

    private static final Map<Long, IModelCacheHelper> CACHES = new ConcurrentHashMap<>();

    static {
        EventBusUtil.register(FactoryChangeEvent.class, e -> remove(e.getModelId()));
        EventBusUtil.register(PropValueChangeEvent.class, e -> remove(e.getModelId()));
    }

    public static IModelCacheHelper getOrCreate(Long modelId) {
        return CACHES.computeIfAbsent(modelId, ModelCacheHelper::new);
    }

    public static void remove(Long modelId) {
        CACHES.remove(modelId);
    }
}
