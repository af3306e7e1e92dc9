package filter;

import java.util.Map;

/**
 * Passes events, but drops one that repeats the event of its kind passed just before it, as a
 * double tap or a callback that fires twice would.
 */
public class EventFilter {
    private static final EventFilter INSTANCE = new EventFilter();

    private String lastEvent;
    private String lastNormalEvent;

    public static EventFilter getInstance() {
        return INSTANCE;
    }

    public synchronized boolean filterEvent(String eventName, Map<String, Object> values) {
        String event = eventName + values;
        boolean pass = !event.equals(lastEvent);
        lastEvent = event;
        return pass;
    }

    public synchronized boolean filterNormalEvent(String originalKey, String hardClickMark) {
        String event = originalKey + '\n' + hardClickMark;
        boolean pass = !event.equals(lastNormalEvent);
        lastNormalEvent = event;
        return pass;
    }
}
