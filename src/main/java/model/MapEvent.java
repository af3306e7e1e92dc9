/*
 * A named event with free-form values; the map is stored as passed, not copied.
 */
package model;

import java.util.Map;

public class MapEvent extends Event {
    public final String name;
    public final Map<String, Object> values;

    public MapEvent(String name, Map<String, Object> values) {
        this.name = name;
        this.values = values;
    }
}
