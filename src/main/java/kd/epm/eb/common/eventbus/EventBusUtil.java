/*
 * Keeps listeners per event class and runs those registered for the event's exact class on the
 * common fork-join pool. Listeners of a superclass are not called.
 */
package kd.epm.eb.common.eventbus;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Hands events to the listeners of their class on another thread.
 */
public class EventBusUtil {

    private static final Map<Class<?>, List<Consumer<Object>>> LISTENERS = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public static <T> void register(Class<T> type, Consumer<T> listener) {
        // A copy-on-write list lets registrations happen while a post is iterating the same list.
        LISTENERS.computeIfAbsent(type, k -> new CopyOnWriteArrayList<>()).add((Consumer<Object>) listener);
    }

    public static void asyncPost(Object event) {
        // A listener that throws stops the later listeners of this post, and the exception stays
        // in the future that this method drops.
        CompletableFuture.runAsync(() -> LISTENERS.getOrDefault(event.getClass(), List.of()).forEach(l -> l.accept(event)));
    }
}
