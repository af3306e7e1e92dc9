/*
 * Holds key and hardClickMark, both final strings set once in the constructor.
 */
package model;

public class NormalEvent extends Event {
    public final String key;
    public final String hardClickMark;

    public NormalEvent(String key, String hardClickMark) {
        this.key = key;
        this.hardClickMark = hardClickMark;
    }
}
