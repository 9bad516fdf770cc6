/*
 * Routes each posted event to the subscribers registered for its type, running each handler on the
 * executor chosen at registration. Events posted before dispatchQueued() are held in queuedEvents.
 * dispatchQueued() then swaps that queue out under the lock and replays it in order through
 * post(). From then on queuedEvents is null, so post() delivers events directly.
 */
package app.core2;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import events.Event;
import events.EventPublisher;
import events.EventRegistry;
import events.EventSubscriber;

class AsyncEventBus implements EventRegistry, EventPublisher {

    /**
     * Keyed by the event's type. Each inner map holds a subscriber once, so registering the same
     * subscriber for a type again replaces its executor. The inner maps are concurrent so post()
     * can iterate them outside the lock.
     */
    private final Map<Class<?>, ConcurrentHashMap<EventSubscriber<Object>, Executor>> subscribers = new HashMap<>();
    // Events posted before dispatchQueued() is called are held here.
    private Queue<Event<?>> queuedEvents = new ArrayDeque<>();

    private final Executor defaultExecutor;

    AsyncEventBus(Executor defaultExecutor) {
        this.defaultExecutor = defaultExecutor;
    }

    /**
     * Returns the live entry view of the per-type map, or an empty set when no subscriber was
     * registered for that type. post() iterates it after this lock is released.
     */
    private synchronized Set<Map.Entry<EventSubscriber<Object>, Executor>> subscribersFor(Event<?> event) {
        var set = subscribers.get(event.getType());
        if (set == null) {
            return Collections.emptySet();
        }
        return set.entrySet();
    }

    @SuppressWarnings("unchecked")
    @Override
    public synchronized <T> void register(Class<T> eventType, Executor executor, EventSubscriber<? super T> subscriber) {
        Preconditions.checkNotNull(eventType);
        Preconditions.checkNotNull(subscriber);
        Preconditions.checkNotNull(executor);
        if (!subscribers.containsKey(eventType)) {
            subscribers.put(eventType, new ConcurrentHashMap<>());
        }
        subscribers.get(eventType).put((EventSubscriber<Object>) subscriber, executor);
    }

    @Override
    public <T> void registerDefault(Class<T> eventType, EventSubscriber<? super T> subscriber) {
        register(eventType, defaultExecutor, subscriber);
    }

    /**
     * The queue is swapped out inside the lock but replayed outside it. Because queuedEvents is
     * already null, the replayed posts are delivered rather than queued again, and a second call
     * finds nothing to do.
     */
    void dispatchQueued() {
        Queue<Event<?>> events;
        synchronized (this) {
            if (queuedEvents != null) {
                events = queuedEvents;
                queuedEvents = null;
            } else {
                events = null;
            }
        }
        if (events != null) {
            events.forEach(this::post);
        }
    }

    public void post(Event<?> event) {
        Preconditions.checkNotNull(event);
        synchronized (this) {
            if (queuedEvents != null) {
                queuedEvents.add(event);
                return;
            }
        }
        // Each subscriber gets its own task on its own executor, so handlers for one event may run
        // concurrently and in any order.
        for (var entry : subscribersFor(event)) {
            entry.getValue().execute(() -> entry.getKey().handle(event));
        }
    }
}
