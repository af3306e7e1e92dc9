/*
 * Like NormalEvent, but hardClickMark is an int, not a string.
 */
package model;

public class UserEvent extends Event {
    public final String key;
    public final int hardClickMark;

    public UserEvent(String key, int hardClickMark) {
        this.key = key;
        this.hardClickMark = hardClickMark;
    }
}
