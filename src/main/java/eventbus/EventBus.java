/*
 * Maps each event type to a copy-on-write listener list. register creates a list under the bus
 * lock and skips a listener already present. post fetches the list under the lock but calls the
 * listeners outside it, so a listener may register or post from inside onEvent without deadlock. A
 * registration made during a post is not seen by that post.
 */
package eventbus;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The one event bus: a post reaches every listener registered for its type, on the posting thread.
 */
public class EventBus {
    private static final EventBus INSTANCE = new EventBus();

    private final Map<EventType, List<EventListener>> listeners = new EnumMap<>(EventType.class);

    public static EventBus getDefault() {
        return INSTANCE;
    }

    public synchronized void register(EventListener listener, EventType type) {
        List<EventListener> list = listeners.get(type);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            listeners.put(type, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public void post(EventType type, Object data) {
        List<EventListener> list;
        synchronized (this) {
            list = listeners.get(type);
        }
        // A type that nobody registered for is dropped silently.
        if (list == null) {
            return;
        }
        for (EventListener listener : list) {
            listener.onEvent(type, data);
        }
    }
}
