/*
 * A key with a hardData string, both final and set once.
 */
package model;

public class UserStatusEvent extends Event {
    public final String key;
    public final String hardData;

    public UserStatusEvent(String key, String hardData) {
        this.key = key;
        this.hardData = hardData;
    }
}
